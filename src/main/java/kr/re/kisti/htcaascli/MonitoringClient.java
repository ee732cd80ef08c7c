/*
 * Command-line side of job and resource monitoring: a static initializer reads
 * conf/HTCaaS_Client.conf, builds one shared CXF proxy to the remote Monitoring service with Aegis
 * data binding, and optionally attaches client-certificate TLS to it. Every instance method then
 * goes through that single static proxy, usually with the user id from HTCaasCLI. The methods
 * format the returned metajobs, jobs and compute elements into tab-aligned log lines or console
 * tables. The initializer must have succeeded before any method is usable, since each one
 * dereferences the shared proxy.
 */
package kr.re.kisti.htcaascli;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.kisti.htc.dbmanager.beans.CE;
import org.kisti.htc.dbmanager.beans.Job;
import org.kisti.htc.dbmanager.beans.MetaJob;
import org.kisti.htc.monitoring.server.Monitoring;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MonitoringClient {
	static final Logger logger = LoggerFactory.getLogger(MonitoringClient.class);
	/**
	 * Address taken from Monitoring.Address; when SSL is enabled, every "http" in it is replaced
	 * by "https".
	 */
	private static String MonitoringURL;
	private static Monitoring client;
	private static boolean SSL = false;
	/**
	 * Keystore locations and passwords, read only when SSL.Authentication is "true" and consumed
	 * later by setupTLS.
	 */
	private static String SSLClientPath, SSLClientPassword, SSLCAPath, SSLCAPassword;

	static {
		// Any exception in this block, including one from a missing property key, is only logged
		// below, so client can stay null and later calls on it then fail.
		try {
			Properties prop = new Properties();
			FileInputStream conf = new FileInputStream("conf/HTCaaS_Client.conf");
			prop.load(conf);
			conf.close();
			MonitoringURL = prop.getProperty("Monitoring.Address");
			if (prop.getProperty("SSL.Authentication").equals("true")) {
				// SSL.Authentication is true.
				SSL = true;
				MonitoringURL = MonitoringURL.replace("http", "https");
				SSLClientPath = prop.getProperty("SSL.Client.Keystore.Path");
				SSLClientPassword = prop.getProperty("SSL.Client.Keystore.Password");
				SSLCAPath = prop.getProperty("SSL.CA.Keystore.Path");
				SSLCAPassword = prop.getProperty("SSL.CA.Keystore.Password");
			}

			ClientProxyFactoryBean factory = new ClientProxyFactoryBean();
			factory.setServiceClass(Monitoring.class);
			factory.setAddress(MonitoringURL);
			// The Aegis binding is set on the service factory before create(), because the proxy
			// is built from that factory.
			factory.getServiceFactory().setDataBinding(new AegisDatabinding());

			client = (Monitoring) factory.create();

			Client cxfClient = ClientProxy.getClient(client);
			HTTPConduit http = (HTTPConduit) cxfClient.getConduit();
			HTTPClientPolicy policy = new HTTPClientPolicy();
			// The connection timeout is in milliseconds; a receive timeout of 0 lets CXF wait
			// indefinitely for a reply.
			policy.setConnectionTimeout(600000); // 10Minutes
			policy.setReceiveTimeout(0);
			http.setClient(policy);

			// TLS parameters go onto the same conduit configured above, so the proxy must already
			// exist; setup failures are only printed, and the proxy then remains without TLS
			// parameters.
			if (SSL) {
				try {
					setupTLS(client);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			logger.error("Failed to load config file: " + e.getMessage());
		}

	}

	/**
	 * Loads the client keystore (to present the client certificate) and the CA keystore (to verify
	 * the server), both as JKS, and installs their managers on the proxy's conduit with the
	 * host-name check left enabled.
	 */
	private static void setupTLS(Monitoring client) throws FileNotFoundException, IOException, GeneralSecurityException {
		final HTTPConduit httpConduit = (HTTPConduit) ClientProxy.getClient(client).getConduit();

		TLSClientParameters tlsParams = new TLSClientParameters();

		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(new FileInputStream(SSLClientPath), SSLClientPassword.toCharArray());
		tlsParams.setKeyManagers(getKeyManagers(keyStore, SSLClientPassword));

		KeyStore trustStore = KeyStore.getInstance("JKS");
		trustStore.load(new FileInputStream(SSLCAPath), SSLCAPassword.toCharArray());
		tlsParams.setTrustManagers(getTrustManagers(trustStore));
		tlsParams.setDisableCNCheck(false);
		tlsParams.setSecureSocketProtocol("TLS");

		httpConduit.setTlsClientParameters(tlsParams);
	}

	private static TrustManager[] getTrustManagers(KeyStore trustStore)
			throws NoSuchAlgorithmException, KeyStoreException {
		String alg = KeyManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory fac = TrustManagerFactory.getInstance(alg);
		fac.init(trustStore);
		return fac.getTrustManagers();
	}

	private static KeyManager[] getKeyManagers(KeyStore keyStore, String keyPassword)
			throws GeneralSecurityException, IOException {
		String alg = KeyManagerFactory.getDefaultAlgorithm();
		// A null password is passed on as null rather than calling toCharArray on it.
		char[] keyPass = keyPassword != null ? keyPassword.toCharArray() : null;
		KeyManagerFactory fac = KeyManagerFactory.getInstance(alg);
		fac.init(keyStore, keyPass);
		return fac.getKeyManagers();
	}

	/**
	 * Returns the shared proxy, which is null if the static initializer failed.
	 */
	public static Monitoring getClient() {
		return client;
	}

	/**
	 * Prints one row per CE of the given service infrastructure, then a SUM row; for example, CEs
	 * with 4 free of 8 and 0 free of 16 CPUs give SUM 4 | 24. SIID must be a numeric string, or
	 * parseInt throws.
	 */
	private static void printCEInfo(String SIID) {
		int totalCPU = 0;
		int freeCPU = 0;
		List<CE> assignList = client.getCEObjectList(Integer.parseInt(SIID), true, false);
		Iterator<CE> it = assignList.iterator();
		System.out.printf("%83s\n",
				"=====================================================================================");
		System.out.printf("%3s %55s | %10s | %10s \n", "NO", "NAME", "FREE CPU", "TOTAL CPU");
		System.out.println("-------------------------------------------------------------------------------------");
		int count = 1;
		while (it.hasNext()) {
			CE ce = it.next();
			System.out.printf("%3d %55s | %10d | %10d \n", count++, ce.getName(), ce.getFreeCPU(), ce.getTotalCPU());
			freeCPU += ce.getFreeCPU();
			totalCPU += ce.getTotalCPU();
		}
		System.out.println("-------------------------------------------------------------------------------------");
		System.out.printf(" %58s | %10d | %10d \n", "SUM", freeCPU, totalCPU);
		System.out.println("-------------------------------------------------------------------------------------");
	}

	public void getResourceInfo() {
		String userid = HTCaasCLI.getId();
		// The user's service infrastructure IDs arrive as one comma-separated string, so "1,3"
		// prints two headed tables.
		String[] siids = client.getUserInfo(userid).getServiceInfraID().split(",");
		for (String siid : siids) {
			System.out.println("<" + client.getServiceInfraName(Integer.parseInt(siid)) + ">");
			printCEInfo(siid);
		}

	}

	public void getMyUsedResouceInfo() {
		// The number of the user's running agents is reported as the assigned CPU count.
		int numAgent = client.getNumUserAgentRunning(HTCaasCLI.getId());
		if (numAgent > 0)
			logger.info("The assigned CPU is " + numAgent);
		else
			logger.info("The assgined CPU is 0");
	}

	// Lists the user's metajobs with their progress; seq == -1 means no limit
	public void allJobState(int seq) {
		List<MetaJob> metaJobs = null;
		if (seq == -1) {
			metaJobs = client.getMetaJobObjectList(HTCaasCLI.getId());
		} else {
			metaJobs = client.getMetaJobObjectListLimit(HTCaasCLI.getId(), seq);
		}
		Iterator<MetaJob> it = metaJobs.iterator();
		// The iterator is created before this check but is only walked when there are rows.
		if (metaJobs.size() == 0) {
			logger.info("No action is filed.");
		} else {
			logger.info(
					"Metajob Id\t Status\t\t/Waiting\t/Preparing\t/Running\t/Done   \t/Fail   \t/Total  \t Start Time\t\tLast Update Time\t ");
			while (it.hasNext()) {
				MetaJob metajob = it.next();
				Map<String, Integer> progress;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");				
				// One extra remote call per metajob fetches its per-state counts, keyed waiting,
				// preparing, running, done and failed; a missing key prints as 0.
				progress = client.getMetaJobProgress(metajob.getId());

				// Padding approximates columns: id and status get two tabs under 8 characters, one
				// tab under 15, otherwise none, and the counts get two tabs under 8 characters,
				// otherwise one. For example, id 42 becomes "42\t\t", and a total of 0 prints "0".
				logger.info(
						(("" + metajob.getId()).length() < 8 ? metajob.getId() + "\t\t"
								: ("" + metajob.getId()).length() < 15 ? metajob.getId() + "\t" : metajob.getId()) + " "
								+ (metajob.getStatus().length() < 8 ? metajob.getStatus() + "\t\t"
										: metajob.getStatus().length() < 15 ? metajob.getStatus() + "\t"
												: metajob.getStatus())
								+ "/" + (progress.get("waiting") == null ? "0\t\t"
										: (progress.get("waiting").toString().length() < 8 ? progress.get("waiting")
												+ "\t\t" : progress.get("waiting") + "\t"))
								+ "/" + (progress.get("preparing") == null ? "0\t\t"
										: (progress.get("preparing").toString().length() < 8
												? progress.get("preparing") + "\t\t" : progress.get("preparing") + "\t"))
								+ "/" + (progress.get("running") == null ? "0\t\t"
										: (progress.get("running").toString().length() < 8 ? progress.get("running")
												+ "\t\t" : progress.get("running") + "\t"))
								+ "/" + (progress.get("done") == null ? "0\t\t"
										: (progress.get("done").toString().length() < 8 ? progress.get("done") + "\t\t"
												: progress.get("done") + "\t"))
								+ "/" + (progress.get("failed") == null ? "0\t\t"
										: (progress.get("failed").toString().length() < 8 ? progress.get("failed")
												+ "\t\t" : progress.get("failed") + "\t"))
								+ "/" + (metajob.getTotal() == 0 ? "0\t\t"
										: (String.valueOf(metajob.getTotal()).trim().length() < 8
												? metajob.getTotal() + "\t\t" : metajob.getTotal() + "\t"))
								+ " "
								+ (metajob.getStartTimestamp() == null ? "\t    -    \t"
										: (format.format(metajob.getStartTimestamp()) + "\t"))
								+ (metajob.getLastUpdateTime() == null ? "\t    -    \t"
										: (format.format(metajob.getLastUpdateTime()) + "\t")));
			}
		}

	}

	// Prints the details of one of the user's metajobs; false if it is not the user's
	public boolean getMetaJobObject(int seq) {

		// Ownership is checked by scanning the user's full metajob list for seq; only on a match
		// is the single metajob then fetched by id.
		List<MetaJob> metaJobs = client.getMetaJobObjectList(HTCaasCLI.getId());
		Iterator<MetaJob> it = metaJobs.iterator();
		boolean found = false;
		// An empty list and an unmatched id both return false, each with its own message.
		if (metaJobs.size() == 0) {
			logger.warn("is not a metajobid.");
			return false;
		} else {
			while (it.hasNext()) {
				MetaJob metajob = it.next();
				if (metajob.getId() == seq) {
					found = true;
					break;
				} else {
					found = false;
				}
			}
			if (found) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Remaining Jobs shows getNum, and EndTimestamp shows the last update time.
				MetaJob metajob = client.getMetaJobObject(seq);
				logger.info("\n==================================================================");
				logger.info("ID:\t\t" + metajob.getId());
				logger.info("Status:\t\t" + metajob.getStatus());
				logger.info("User:\t\t" + metajob.getUser());
				logger.info("Application:\t" + metajob.getApp());
				logger.info("Remaining Jobs:\t" + metajob.getNum());
				logger.info("Total Jobs\t:" + metajob.getTotal());
				logger.info("StartTimestamp:\t" + (metajob.getStartTimestamp() == null ? "-" : format.format(metajob.getStartTimestamp())));
				logger.info("EndTimestamp:\t" + (metajob.getLastUpdateTime() == null ? "-" : format.format(metajob.getLastUpdateTime())));
				logger.info("jsdl Script:");
				logger.info(metajob.getJSDL());
				logger.info("==================================================================");
			} else {
				logger.warn("Worked by checking the status of jobs you have worked for the metajob. ");
				logger.info("To check the status of work tasks 'htcaas-job-status' Enter");
				return false;
			}
		}
		return true;
	}

	public void getJobObject(int mseq, int jseq, String type) {
		// type "log" fetches the job's log text; any other value prints the job object itself.
		if (type.equals("log")) {
			String log = client.getJobLog(mseq, jseq);
			if (log == null) {
				logger.info("subjobid equal to " + jseq + " log could not be found.");
			} else {
				logger.info(log);
			}
		} else {
			Job job = client.getJobObject(mseq, jseq);
			// A returned job with an id below 1 is treated as that sub-job not existing in the
			// metajob.
			if (job.getId() < 1) {
				logger.info("\nDoes not exist in metajobid is subjobid.");
			} else {
				logger.info("\n" + job.toString());
			}
		}
	}

	// Lists the jobs of a metajob, filtered by status unless status is empty
	public void getJobObjectList(int seq, String status) {
		List<Job> jobs = client.getJobObjectList(seq);

		Iterator<Job> it = jobs.iterator();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println();
		if (jobs.size() > 0) {
			logger.info("SeqNum\t\t|Status\t\t|Start Time\t\t|Last Update Time\t\t");
		}
		while (it.hasNext()) {
			Job job = it.next();
			// An empty status prints every job; otherwise the argument is compared with the
			// lowercased job status, so only a lowercase argument such as "running" can match a
			// job whose status is RUNNING.
			if ("".equals(status)) {
				// Seq and status each get two tabs when under 7 characters, otherwise one, to keep
				// the | separators roughly aligned; a missing timestamp prints as "-".
				logger.info((("" + job.getSeq()).length() < 7 ? job.getSeq() + "\t\t|" : job.getSeq() + "\t|")
						+ (job.getStatus().length() < 7 ? job.getStatus() + "\t\t|" : job.getStatus() + "\t|")
						+ (job.getStartTimestamp() == null ? "\t\t-\t\t|"
								: (format.format(job.getStartTimestamp()) + "\t|"))
						+ (job.getLastUpdateTime() == null ? "\t\t-\t\t"
								: format.format(job.getLastUpdateTime())));
			} else if (status.equals(job.getStatus().toLowerCase())) {
				logger.info((("" + job.getSeq()).length() < 7 ? job.getSeq() + "\t\t|" : job.getSeq() + "\t|")
						+ (job.getStatus().length() < 7 ? job.getStatus() + "\t\t|" : job.getStatus() + "\t|")
						+ (job.getStartTimestamp() == null ? "\t\t-\t\t|"
								: (format.format(job.getStartTimestamp()) + "\t|"))
						+ (job.getLastUpdateTime() == null ? "\t\t-\t\t"
								: format.format(job.getLastUpdateTime())));
			}
		}
	}

	/**
	 * The service picks the job ids of metajob mseq from the lowEnergy..highEnergy range, and each
	 * job is then fetched with its own remote call to print seq, input name, status and times.
	 */
	public void getJobObjectListAutodockEL(int mseq, int lowEnergy, int highEnergy) {

		List<Integer> jobIds = client.getJobIdListAutodockEL(mseq, lowEnergy, highEnergy);

		Iterator<Integer> it = jobIds.iterator();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println();
		if (jobIds.size() > 0) {
			logger.info("SeqNum\t\t|InputName\t\t\t|Status\t\t|Start Time\t\t|Last Update Time\t\t");
		}
		while (it.hasNext()) {
			int id = it.next();
			Job job = client.getJobObject(id);
			logger.info((("" + job.getSeq()).length() < 14 ? job.getSeq() + "\t\t|" : job.getSeq() + "\t|")
					+ (job.getName().length() < 7 ? job.getName() + "\t\t|" : job.getName() + "\t|")
					+ (job.getStatus().length() < 7 ? job.getStatus() + "\t\t|" : job.getStatus() + "\t|")
					+ (job.getStartTimestamp() == null ? "\t\t-\t\t|"
							: (format.format(job.getStartTimestamp()) + "\t|"))
					+ (job.getLastUpdateTime() == null ? "\t\t-\t\t"
							: format.format(job.getLastUpdateTime())));
		}
	}

	public int getJobId(int metajobId, int subjobid) {
		return client.getJobId(metajobId, subjobid);
	}

	public List<Integer> getMetaJobIdList(String userId) {
		return client.getMetaJobIdList(userId);
	}

	/**
	 * Manual check that prints, through the shared proxy, the log of sub-job 1 of metajob 720.
	 */
	public static void main(String[] args) {
		new MonitoringClient();
		System.out.println(MonitoringClient.getClient().getJobLog(720, 1));

	}
}
