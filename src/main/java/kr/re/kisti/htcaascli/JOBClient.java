package kr.re.kisti.htcaascli;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.kisti.htc.jobmanager.server.JobManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web service client role to request actions to job management servers.
 */
public final class JOBClient {

	static final Logger logger = LoggerFactory.getLogger(JOBClient.class);
	private static String JobManagerURL;
    private static JobManager client = null;
    private static String SSLClientPath;
    private static String SSLClientPassword;
    private static String SSLCAPath;
    private static String SSLCAPassword;
    
    private static boolean SSL = false;
    /**
     * JOBClient constructor
     */
    public JOBClient() {
    	try {
			Properties props = new Properties();
			FileInputStream conf = new FileInputStream("conf/HTCaaS_Client.conf");
			props.load(conf);
			conf.close();
			JobManagerURL = props.getProperty("JobManager.Address");
			if(props.getProperty("SSL.Authentication").equals("true")){

				SSL = true;
				JobManagerURL = JobManagerURL.replace("http", "https");
				SSLClientPath = props.getProperty("SSL.Client.Keystore.Path");
				SSLClientPassword = props.getProperty("SSL.Client.Keystore.Password");
				SSLCAPath = props.getProperty("SSL.CA.Keystore.Path");
				SSLCAPassword = props.getProperty("SSL.CA.Keystore.Password");
			}
			
		    ClientProxyFactoryBean factory = new ClientProxyFactoryBean();		    	    
		    factory.setServiceClass(JobManager.class);
		    factory.setAddress(JobManagerURL);
		    factory.getServiceFactory().setDataBinding(new AegisDatabinding());
		    client = (JobManager) factory.create();
		    
		    // Setup HTTP Timeout
		    HTTPConduit conduit = (HTTPConduit) ClientProxy.getClient(client).getConduit();
			HTTPClientPolicy policy = new HTTPClientPolicy();
			policy.setConnectionTimeout(600000); // for connecting
			policy.setReceiveTimeout(0); // for response
			conduit.setClient(policy);
			
			if(SSL){
				// Setup HTTPS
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

		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error("Unable to read file.");
		}
    	
    	
    }
    /**
     * SSL Setup method for the HTTPConduit transport layer.
     * @param client JobManager proxy
     * @throws FileNotFoundException
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private static void setupTLS(JobManager client) throws FileNotFoundException, IOException, GeneralSecurityException {
        // Obtain the HTTPConduit and set the TLS parameters there
        HTTPConduit httpConduit = (HTTPConduit) ClientProxy.getClient(client).getConduit();
     	TLSClientParameters params = new TLSClientParameters();   
     	KeyStore keyStore = KeyStore.getInstance("JKS");
     	keyStore.load(new FileInputStream(SSLClientPath), SSLClientPassword.toCharArray());
     	params.setKeyManagers(getKeyManagers(keyStore, SSLClientPassword));
     	KeyStore trustStore = KeyStore.getInstance("JKS");// truststore
     	trustStore.load(new FileInputStream(SSLCAPath), SSLCAPassword.toCharArray());
     	params.setTrustManagers(getTrustManagers(trustStore)); 
     	params.setDisableCNCheck(false);
     	params.setSecureSocketProtocol("TLS"); 
     	
        httpConduit.setTlsClientParameters(params);
        
    }
    /**
     * 
     * @param keyStore java.security
     * @return TrustManager[] javax.net.ssl.TrustManager[]
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    private static TrustManager[] getTrustManagers(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
    	String alg = KeyManagerFactory.getDefaultAlgorithm();
    	TrustManagerFactory fac = TrustManagerFactory.getInstance(alg);
    	fac.init(keyStore);
    	return fac.getTrustManagers();
    }
    /**
     * 
     * @param keyStore KeyStore java.security
     * @param keyPassword String
     * @return KeyManager[] javax.net.ssl.KeyManager[]
     * @throws GeneralSecurityException
     * @throws IOException
     */
   	private static KeyManager[] getKeyManagers(KeyStore keyStore, String keyPassword) throws GeneralSecurityException, IOException {
        String alg = KeyManagerFactory.getDefaultAlgorithm();
        char[] keyPass = keyPassword != null ? keyPassword.toCharArray() : null;
        KeyManagerFactory fac = KeyManagerFactory.getInstance(alg); 
        fac.init(keyStore, keyPass);
        return fac.getKeyManagers();
    }
    /**
     * @return JobManager client instance
     */
    public static JobManager getClient() {
		return client;
	}
	/**
	 * This reads the jsdl file and submits it to the server. 
	 * @param filePath String path to jsdl file
	 * @param count String job counter
	 * @param site String resource name given with -r, may be null
	 */
	public void submitMetaJob(String filePath, String count, String site) {

        StringBuffer stringBuffer = new StringBuffer();
  		File f = new File(filePath); 
  		try {
  			BufferedReader br = new BufferedReader(new FileReader(f));
  			char[] buffer = new char[(int) f.length()];
  			int read;
  			while ((read = br.read(buffer)) > 0) {
  				stringBuffer.append(buffer, 0, read);
  			}
  			br.close();
  			
  		} catch (IOException e) { 
  			logger.error(e.getMessage());
  		}
		
  		if(null == stringBuffer.toString() || "".equals(stringBuffer.toString())) {
  			logger.error("There is no information in the file.");
  		} else {
  			//-------- client WS 호출 ---------//
  			try {
  				Map<Integer, String> result;
  				String id = HTCaasCLI.getId();
  				logger.debug("User id: " + id);
  				if("".equals(count)) {	
  					if(site != null && !site.isEmpty()) {
  						result = client.submitMetaJob(id, stringBuffer.toString(), 0, "", "", site);
  					} else {
  						result = client.submitMetaJob(id, stringBuffer.toString(), 0, "", "");
  					}
  				} else {
  					if(site != null && !site.isEmpty()) {
  						result = client.submitMetaJob(id, stringBuffer.toString(), Integer.parseInt(count), "", "", site);
  					} else {
  						result = client.submitMetaJob(id, stringBuffer.toString(), Integer.parseInt(count), "", "");
  					}
  				}
  				if(result.get(0) != null) {
  					if(result.get(0).equals("failed to get file list. fault directory")) {
  						logger.error("You failed to submit job. Filename / Please check the contents of the jsdl file");
  					} else{
  						logger.error("Failed to submit. 'metaJob ID' is " + "'" + result.get(1) + "'.");
  					}
  				} else if(result.get(1) != null){
  					logger.info("The job submission is successful. 'metaJob ID' is " + "'" + result.get(1) + "'.");
  				} 
  				
  			} catch (Exception e) {
  				logger.error(e.getMessage());
  			}
  		}

	}
	/**
	 * This cancels a MetaJob. 
	 * @param metaJobId int job id
	 */
	public void cancelMetaJob(int metaJobId){
		int jobId = client.cancelMetaJob(HTCaasCLI.getId(), metaJobId);
		if(jobId==-1){
			logger.info("Is non-existent work.");
		}else{
			logger.info("SubJob " + jobId + " has been deleted.");
		}
	}
	/**
	 * Remove MetaJob.
	 * @param metaJobId int Metajob ID
	 */
	public void removeMetaJob(int metaJobId){	
		boolean removed = client.removeMetaJob(HTCaasCLI.getId(), metaJobId);

		if(removed){
			logger.info("MetaJob " + metaJobId + " is removed");
		}else{
			logger.info("MetaJob " + metaJobId + " is not exist");
		}
	}
	/**
	 * This checks the result file list and downloads the results to the current directory via UDClient if mode is 'down'.
	 * @param metaJobId int MetaJob ID
	 * @param mode String down or list
	 * @param jobType String "Meta" for MetaJob, otherwise Job
	 */
	public void getJobResult(int metaJobId, String mode, String jobType){
		
		List<String> resultList = null;

	    try {
		    if("Meta".equals(jobType)) {
				resultList = client.getMetaJobResult(HTCaasCLI.getId(), metaJobId);

				logger.info("The number of completed Subjob " + resultList.size() + "." );
		    } else {
		    	resultList = client.getJobResult(HTCaasCLI.getId(), metaJobId);

		    	logger.info("Job is completed, the number of " + resultList.size() + "." );
		    }
			if(resultList.size() > 0){
				if(mode.equals("down")) {
					List<Map<String, Object>> fileInfoList = new ArrayList<Map<String, Object>>();
					Map<String, Object> fileInfo;
					for(String arg: resultList) {
						System.out.print(arg + "\t");

						fileInfo = new HashMap<String, Object>();
						fileInfo.put("filedir", arg);
						fileInfo.put("localdir", System.getProperty("user.dir"));

						fileInfoList.add(fileInfo);
					}

					UUID uuid = HTCaasCLI.getCommand().getUDClient().UDClientFTPLogin();	       
					try {
						HTCaasCLI.getCommand().getUDClient().createLocalFile(uuid, "", fileInfoList, System.getProperty("user.dir"));
					} finally {
						HTCaasCLI.getCommand().getUDClient().UDClientFTPLogout(uuid);
					}
					System.out.println();
				} else {
					logger.info("The list is completed as follows:");
					for(String arg: resultList) {
						System.out.print(arg + "\t");
					}
					System.out.println();
				}	
			}
		} catch (NullPointerException n) {
			logger.error("Please check the metajobid.");
		}
	}

	/**
	 * This checks the result file list and downloads the results to the current directory via UDClient
	 * if mode is 'down' for AutoDock, LigandIDList is required.
	 * @param mode String down, list or other
	 * @param jobType String job type
	 * @param resultIds List<Integer> ligandIDList for autodock job
	 * @param low int low bound used in the output list
	 * @param high int high bound used in the output list
	 */
	public void getJobResultAutodock(String mode, String jobType, List<Integer> resultIds, int low, int high){
		List<String> result = null;
		
		try {
			// get a job list
			logger.info("Getting the output lists of ligands...");
			result = client.getJobIdListResult(HTCaasCLI.getId(), resultIds);
				
			if(result.size() > 0){
				try {
					if(mode.equals("down")) {	
						List<Map<String, Object>> fileInfoList = new ArrayList<Map<String, Object>>();
						Map<String, Object> fileInfo;
						logger.info("Putting the output lists of ligands in fileInfo list...");
						
						for(String outputFile : result) {
							
							fileInfo = new HashMap<String, Object>();
							fileInfo.put("filedir", outputFile);
							fileInfo.put("localdir", System.getProperty("user.dir"));
							
							fileInfoList.add(fileInfo);
						}
						logger.info("Downloadding the output of ligands...");
						
						UUID uuid = HTCaasCLI.getCommand().getUDClient().UDClientFTPLogin();	       
						try {
							HTCaasCLI.getCommand().getUDClient().createLocalFile(uuid, "", fileInfoList, System.getProperty("user.dir"));
						} finally {
							HTCaasCLI.getCommand().getUDClient().UDClientFTPLogout(uuid);
						}
						
						logger.info("Finished...");
						System.out.println();
					} else if(mode.equals("list")){
						
						logger.info("Creating the output lists of the specific ligands...");
						StringBuilder fileList = new StringBuilder();
						fileList.append("The output lists of specific ligands : Low " + low + ", High " + high + ", Size " + result.size());
						fileList.append("\n");
						for(String arg: result) {
							System.out.println(arg);
							fileList.append(arg);
							fileList.append("\n");
						}
						
						BufferedWriter bufferedWriter = null;
						FileWriter fileWriter = null;
						String outputFileName = "Output_" + low + "_" + high + ".list";
						try {
							fileWriter = new FileWriter(outputFileName);
							bufferedWriter = new BufferedWriter(fileWriter);
							bufferedWriter.write(fileList.toString());
							bufferedWriter.close();
							fileWriter.close();
						} catch(FileNotFoundException e) {
							e.printStackTrace();
							return;
						} catch(Exception e) {
							logger.error("Ligand list File read/write error: "+e.getMessage());
							e.printStackTrace();
						}
						logger.info("");
						logger.info("Finished creating the output list file : " + outputFileName);
					} else {
						logger.info("The list is completed as follows:");
						for(String arg: result) {
							System.out.println(arg);
						}
					}
				} catch (NullPointerException n) {
					logger.error("There are no result files. Please check the files");
				}
			}
		} catch (NullPointerException n) {
			logger.error("There are no job results. Please check the metajob results");
		}	
	}
	/**
	 * Re-submits jobs with a specific status.
	 * @param metaJobId int MetaJob ID to resubmit
	 * @param status String job status
	 * @return boolean 
	 */
	public boolean resubmitSubJobByStatus(int metaJobId, String status) {
		int count = client.resubmitSubJobByStatus(HTCaasCLI.getId(), metaJobId, status);

		if(count >= 0) {
			logger.info("The number of " + status + " jobs  is " + count + ".");
			return true;
		} else {
			logger.info("Resubmit is failed.");
			return false;
		}
	}
	/**
	 * main @param args nothing
	 */
	public static void main(String[] args) {
		new JOBClient().submitMetaJob("sleep_sweep.jsdl", "1", "");
	}

}
