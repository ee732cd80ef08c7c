/*
 * Stand-in (stubs/): the HTCaaS job manager, over the job store that runs subjobs on this machine.
 */
package org.kisti.htc.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kisti.htc.jobmanager.server.JobManager;

public class JobManagerImpl implements JobManager {
	private final JobStore jobs;

	public JobManagerImpl(JobStore jobs) {
		this.jobs = jobs;
	}

	public Map<Integer, String> submitMetaJob(String userId, String jsdl, int count, String app, String option) {
		return jobs.submit(userId, jsdl, count);
	}

	/**
	 * Every resource is this machine, so the resource the user named changes nothing.
	 */
	public Map<Integer, String> submitMetaJob(String userId, String jsdl, int count, String app, String option,
			String site) {
		return jobs.submit(userId, jsdl, count);
	}

	public int cancelMetaJob(String userId, int metaJobId) {
		return jobs.cancel(userId, metaJobId);
	}

	public boolean removeMetaJob(String userId, int metaJobId) {
		return jobs.remove(userId, metaJobId);
	}

	public int resubmitSubJobByStatus(String userId, int metaJobId, String status) {
		return jobs.resubmit(userId, metaJobId, null, status);
	}

	public int resubmitSubJobSet(String userId, int metaJobId, Set<Integer> seqs) {
		return jobs.resubmit(userId, metaJobId, seqs, null);
	}

	/**
	 * @return the result files of the metajob's done subjobs, or null for no such metajob of the user
	 */
	public List<String> getMetaJobResult(String userId, int metaJobId) {
		synchronized (jobs) {
			JobStore.Meta meta = jobs.meta(userId, metaJobId);
			if (meta == null) {
				return null;
			}
			List<String> results = new ArrayList<String>();
			for (JobStore.Sub sub : meta.subs) {
				results.addAll(sub.results);
			}
			return results;
		}
	}

	/**
	 * @return the result files of the subjob, or null for no such subjob of the user
	 */
	public List<String> getJobResult(String userId, int jobId) {
		synchronized (jobs) {
			JobStore.Sub sub = jobs.sub(jobId);
			return sub == null || !sub.meta.user.equals(userId) ? null : new ArrayList<String>(sub.results);
		}
	}

	public List<String> getJobIdListResult(String userId, List<Integer> jobIds) {
		List<String> results = new ArrayList<String>();
		for (int jobId : jobIds) {
			List<String> result = getJobResult(userId, jobId);
			if (result != null) {
				results.addAll(result);
			}
		}
		return results;
	}
}
