/*
 * Stand-in (stubs/): the HTCaaS job manager. Running jobs comes with the job service.
 */
package org.kisti.htc.standin;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kisti.htc.jobmanager.server.JobManager;

public class JobManagerImpl implements JobManager {
	private static UnsupportedOperationException noJobs() {
		return new UnsupportedOperationException("The job service stand-in is not available yet.");
	}

	public Map<Integer, String> submitMetaJob(String userId, String jsdl, int count, String app, String option) {
		throw noJobs();
	}

	public Map<Integer, String> submitMetaJob(String userId, String jsdl, int count, String app, String option,
			String accessToken) {
		throw noJobs();
	}

	public int cancelMetaJob(String userId, int metaJobId) {
		throw noJobs();
	}

	public boolean removeMetaJob(String userId, int metaJobId) {
		throw noJobs();
	}

	public int resubmitSubJobByStatus(String userId, int metaJobId, String status) {
		throw noJobs();
	}

	public int resubmitSubJobSet(String userId, int metaJobId, Set<Integer> seqs) {
		throw noJobs();
	}

	public List<String> getMetaJobResult(String userId, int metaJobId) {
		throw noJobs();
	}

	public List<String> getJobResult(String userId, int jobId) {
		throw noJobs();
	}

	public List<String> getJobIdListResult(String userId, List<Integer> jobIds) {
		throw noJobs();
	}
}
