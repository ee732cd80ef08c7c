/*
 * Stand-in (stubs/): the HTCaaS monitoring service. Users, environment values, notices and
 * service infrastructure names come from stubs/standin.properties; jobs, logs and CPUs from the job
 * store and this machine.
 */
package org.kisti.htc.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kisti.htc.dbmanager.beans.CE;
import org.kisti.htc.dbmanager.beans.Job;
import org.kisti.htc.dbmanager.beans.MetaJob;
import org.kisti.htc.dbmanager.beans.User;
import org.kisti.htc.monitoring.server.Monitoring;

/**
 * Answers monitoring queries from two sources: StandIn's settings for user records, environment
 * values, notices and infrastructure names, and the shared JobStore for metajobs, subjobs and
 * logs. getMetaJobObject, getMetaJobProgress and job read store fields while holding the
 * JobStore's monitor. getMetaJobObject counts subjobs through getMetaJobProgress, then reports the
 * last of canceled, failed, waiting and running that has any subjob, or done when none has.
 * Methods that read settings need StandIn.start to have completed first.
 */
public class MonitoringImpl implements Monitoring {
	private final JobStore jobs;

	public MonitoringImpl(JobStore jobs) {
		this.jobs = jobs;
	}

	public String getServerEnvValue(String name) {
		return StandIn.setting("env." + name);
	}

	public String getNoticeContent(String type, String version) {
		return StandIn.setting("notice." + type);
	}

	public User getUserInfo(String userId) {
		String[] fields = StandIn.user(userId);
		if (fields == null) {
			return null;
		}
		User user = new User();
		user.setName(userId);
		user.setUserType(fields[1]);
		user.setServiceInfraID(fields[2]);
		return user;
	}

	public boolean checkOTP(String userId, String otp) {
		String[] fields = StandIn.user(userId);
		return fields != null && fields.length > 3 && fields[3].equals(otp);
	}

	public String getServiceInfraName(int serviceInfraId) {
		return StandIn.setting("infra." + serviceInfraId);
	}

	/**
	 * Every service infrastructure runs its jobs on this machine, one CPU a running subjob.
	 */
	public List<CE> getCEObjectList(int serviceInfraId, boolean available, boolean banned) {
		CE ce = new CE();
		ce.setName("localhost");
		ce.setTotalCPU(Runtime.getRuntime().availableProcessors());
		ce.setFreeCPU(Math.max(0, ce.getTotalCPU() - jobs.running(null)));
		List<CE> list = new ArrayList<CE>();
		list.add(ce);
		return list;
	}

	public int getNumUserAgentRunning(String userId) {
		return jobs.running(userId);
	}

	public List<MetaJob> getMetaJobObjectList(String userId) {
		List<MetaJob> list = new ArrayList<MetaJob>();
		for (JobStore.Meta meta : jobs.metas(userId)) {
			list.add(getMetaJobObject(meta.id));
		}
		return list;
	}

	/**
	 * @return the user's latest metajobs, at most limit
	 */
	public List<MetaJob> getMetaJobObjectListLimit(String userId, int limit) {
		List<MetaJob> list = getMetaJobObjectList(userId);
		return new ArrayList<MetaJob>(list.subList(Math.max(0, list.size() - limit), list.size()));
	}

	public MetaJob getMetaJobObject(int metaJobId) {
		synchronized (jobs) {
			JobStore.Meta meta = jobs.meta(null, metaJobId);
			if (meta == null) {
				return null;
			}
			Map<String, Integer> progress = getMetaJobProgress(metaJobId);
			MetaJob metaJob = new MetaJob();
			metaJob.setId(meta.id);
			metaJob.setUser(meta.user);
			metaJob.setApp(new File(meta.command.get(0)).getName());
			metaJob.setJSDL(meta.jsdl);
			metaJob.setTotal(meta.subs.size());
			metaJob.setNum(count(progress, JobStore.WAITING) + count(progress, JobStore.RUNNING));
			metaJob.setStartTimestamp(meta.start);
			metaJob.setLastUpdateTime(meta.update);
			// the metajob is as far as its least advanced subjob
			String status = JobStore.DONE;
			for (String s : new String[] { JobStore.CANCELED, JobStore.FAILED, JobStore.WAITING, JobStore.RUNNING }) {
				if (count(progress, s) > 0) {
					status = s;
				}
			}
			metaJob.setStatus(status);
			return metaJob;
		}
	}

	private static int count(Map<String, Integer> progress, String status) {
		return progress.containsKey(status) ? progress.get(status) : 0;
	}

	/**
	 * @return how many subjobs of the metajob are in each status
	 */
	public Map<String, Integer> getMetaJobProgress(int metaJobId) {
		Map<String, Integer> progress = new HashMap<String, Integer>();
		synchronized (jobs) {
			JobStore.Meta meta = jobs.meta(null, metaJobId);
			for (JobStore.Sub sub : meta == null ? new ArrayList<JobStore.Sub>() : meta.subs) {
				progress.put(sub.status, count(progress, sub.status) + 1);
			}
		}
		return progress;
	}

	public List<Integer> getMetaJobIdList(String userId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JobStore.Meta meta : jobs.metas(userId)) {
			ids.add(meta.id);
		}
		return ids;
	}

	/**
	 * @return the subjob, with id 0 when there is none
	 */
	private Job job(JobStore.Sub sub) {
		Job job = new Job();
		if (sub != null) {
			synchronized (jobs) {
				job.setId(sub.id);
				job.setMetaJobId(sub.meta.id);
				job.setSeq(sub.seq);
				job.setName(new File(sub.meta.command.get(0)).getName());
				job.setStatus(sub.status);
				job.setStartTimestamp(sub.start);
				job.setLastUpdateTime(sub.update);
			}
		}
		return job;
	}

	public Job getJobObject(int metaJobId, int seq) {
		return job(jobs.sub(metaJobId, seq));
	}

	public Job getJobObject(int jobId) {
		return job(jobs.sub(jobId));
	}

	public List<Job> getJobObjectList(int metaJobId) {
		List<Job> list = new ArrayList<Job>();
		JobStore.Meta meta = jobs.meta(null, metaJobId);
		for (JobStore.Sub sub : meta == null ? new ArrayList<JobStore.Sub>() : meta.subs) {
			list.add(job(sub));
		}
		return list;
	}

	public int getJobId(int metaJobId, int seq) {
		return job(jobs.sub(metaJobId, seq)).getId();
	}

	public String getJobLog(int metaJobId, int seq) {
		JobStore.Sub sub = jobs.sub(metaJobId, seq);
		return sub == null ? null : sub.log;
	}

	public String getJobLog(int jobId) {
		JobStore.Sub sub = jobs.sub(jobId);
		return sub == null ? null : sub.log;
	}

	public List<Integer> getJobIdListByStatus(int metaJobId, String status) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Job job : getJobObjectList(metaJobId)) {
			if (job.getStatus().equals(status)) {
				ids.add(job.getId());
			}
		}
		return ids;
	}

	/**
	 * @return the done subjobs whose log's Mean_Energy lies in [low, high]
	 */
	public List<Integer> getJobIdListAutodockEL(int metaJobId, int low, int high) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id : getJobIdListByStatus(metaJobId, JobStore.DONE)) {
			Double energy = JobStore.energy(jobs.sub(id));
			if (energy != null && energy >= low && energy <= high) {
				ids.add(id);
			}
		}
		return ids;
	}
}
