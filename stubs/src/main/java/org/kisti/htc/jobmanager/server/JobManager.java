/*
 * Stand-in (stubs/): the interface of the HTCaaS job manager web service, which is not available
 * here; it holds only the members that the CLI calls. Served by org.kisti.htc.standin.JobManagerImpl.
 */
package org.kisti.htc.jobmanager.server;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface JobManager {
	Map<Integer, String> submitMetaJob(String userId, String jsdl, int count, String app, String option);

	Map<Integer, String> submitMetaJob(String userId, String jsdl, int count, String app, String option,
			String site);

	int cancelMetaJob(String userId, int metaJobId);

	boolean removeMetaJob(String userId, int metaJobId);

	int resubmitSubJobByStatus(String userId, int metaJobId, String status);

	int resubmitSubJobSet(String userId, int metaJobId, Set<Integer> seqs);

	List<String> getMetaJobResult(String userId, int metaJobId);

	List<String> getJobResult(String userId, int jobId);

	List<String> getJobIdListResult(String userId, List<Integer> jobIds);
}
