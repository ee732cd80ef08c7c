/*
 * Stand-in (stubs/): the interface of the HTCaaS monitoring web service, which is not available
 * here; it holds only the members that the CLI calls. Served by org.kisti.htc.standin.MonitoringImpl.
 */
package org.kisti.htc.monitoring.server;

import java.util.List;
import java.util.Map;

import org.kisti.htc.dbmanager.beans.CE;
import org.kisti.htc.dbmanager.beans.Job;
import org.kisti.htc.dbmanager.beans.MetaJob;
import org.kisti.htc.dbmanager.beans.User;

public interface Monitoring {
	String getServerEnvValue(String name);

	String getNoticeContent(String type, String version);

	User getUserInfo(String userId);

	boolean checkOTP(String userId, String otp);

	String getServiceInfraName(int serviceInfraId);

	List<CE> getCEObjectList(int serviceInfraId, boolean available, boolean banned);

	int getNumUserAgentRunning(String userId);

	List<MetaJob> getMetaJobObjectList(String userId);

	List<MetaJob> getMetaJobObjectListLimit(String userId, int limit);

	MetaJob getMetaJobObject(int metaJobId);

	Map<String, Integer> getMetaJobProgress(int metaJobId);

	List<Integer> getMetaJobIdList(String userId);

	Job getJobObject(int metaJobId, int seq);

	Job getJobObject(int jobId);

	List<Job> getJobObjectList(int metaJobId);

	int getJobId(int metaJobId, int seq);

	String getJobLog(int metaJobId, int seq);

	String getJobLog(int jobId);

	List<Integer> getJobIdListByStatus(int metaJobId, String status);

	List<Integer> getJobIdListAutodockEL(int metaJobId, int lowEnergy, int highEnergy);
}
