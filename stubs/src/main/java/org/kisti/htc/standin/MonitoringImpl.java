/*
 * Stand-in (stubs/): the HTCaaS monitoring service. Users, environment values, notices and
 * service infrastructure names come from stubs/standin.properties; the job members come with the
 * job service.
 */
package org.kisti.htc.standin;

import java.util.List;
import java.util.Map;

import org.kisti.htc.dbmanager.beans.CE;
import org.kisti.htc.dbmanager.beans.Job;
import org.kisti.htc.dbmanager.beans.MetaJob;
import org.kisti.htc.dbmanager.beans.User;
import org.kisti.htc.monitoring.server.Monitoring;

public class MonitoringImpl implements Monitoring {
	private static UnsupportedOperationException noJobs() {
		return new UnsupportedOperationException("The job service stand-in is not available yet.");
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

	public List<CE> getCEObjectList(int serviceInfraId, boolean available, boolean banned) {
		throw noJobs();
	}

	public int getNumUserAgentRunning(String userId) {
		throw noJobs();
	}

	public List<MetaJob> getMetaJobObjectList(String userId) {
		throw noJobs();
	}

	public List<MetaJob> getMetaJobObjectListLimit(String userId, int limit) {
		throw noJobs();
	}

	public MetaJob getMetaJobObject(int metaJobId) {
		throw noJobs();
	}

	public Map<String, Integer> getMetaJobProgress(int metaJobId) {
		throw noJobs();
	}

	public List<Integer> getMetaJobIdList(String userId) {
		throw noJobs();
	}

	public Job getJobObject(int metaJobId, int seq) {
		throw noJobs();
	}

	public Job getJobObject(int jobId) {
		throw noJobs();
	}

	public List<Job> getJobObjectList(int metaJobId) {
		throw noJobs();
	}

	public int getJobId(int metaJobId, int seq) {
		throw noJobs();
	}

	public String getJobLog(int metaJobId, int seq) {
		throw noJobs();
	}

	public String getJobLog(int jobId) {
		throw noJobs();
	}

	public List<Integer> getJobIdListByStatus(int metaJobId, String status) {
		throw noJobs();
	}

	public List<Integer> getJobIdListAutodockEL(int metaJobId, int firstSeq, int lastSeq) {
		throw noJobs();
	}
}
