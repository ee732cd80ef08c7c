/*
 * Runs an interactive command console for the HTCaaS service. main gathers credentials into static
 * fields: from four arguments (id, password, certificate, certificate password), three (id,
 * password, OTP), two (id, password, plus a certificate read from conf/cert.inf or prompted), or
 * all prompted. It then constructs HTCaasCLI, whose constructor logs in and runs the read–dispatch
 * loop until input ends. The working directory, OS name and user id are static, and other classes
 * read them through the getters. The ConsoleReader must be created in main before any prompt or
 * loop uses it.
 */
package kr.re.kisti.htcaascli;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.regex.Pattern;

import jline.ConsoleReader;

import org.apache.cxf.binding.soap.SoapFault;

import util.mLogger;
import util.mLoggerFactory;
import util.stdoutPrint;

public class HTCaasCLI {
	/**
	 * ConsoleReader
	 */
	static ConsoleReader reader;
	
	/**
	 * mLogger static member variable
	 */
	final static mLogger logger = mLoggerFactory.getLogger();
    /**
     * stdoutPrint static member variable
     */
    final static stdoutPrint stdout = mLoggerFactory.getStdout();
    
    /**
     * Current working directory
     */
    private static String path = ""; 
    /**
     * Current OS name
     */
    private static String osName = "";
	/**
	 * Login user Id
	 */
	private static String id = "";		
	/**
	 * Login user password
	 */
	private static String pass = "";	
	/**
	 * PLSI User certificate
	 */
	private static String cert = "";
	/**
	 * PLSI User certificate password
	 */
	private static String certPw = "";
	/**
	 * OTP password
	 */
	private static String otpPw = "";
	/**
	 * 콘솔에서의 prompt 형태 (ex. HTCaaS : work >>)
	 */
	private static String prompt = ""; 
	/**
	 * User type check (ex. 10, 11 = PLSI, +10, +11 = PLSI OTP, 01 = Grid user)
	 */
	private static String userCheck = ""; 	

	/**
	 * Default prompt forms
	 */
	private static final String PROMPT = " >> ";	
	
	private volatile boolean keepOn = true;
	
	/**
	 * LoginPLSI instance
	 */
	private static LoginPLSI plsi = new LoginPLSI();
	/**
	 * LoginGrid instance
	 */
	private static LoginGrid grid = new LoginGrid();
	/**
	 * Command instance
	 */
	private static Command command = new Command();
	/**
	 * AddCommand instance
	 */
	private static AddCommand addCommand = new AddCommand();

	/**
	 * HTCaasCli constructor
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public HTCaasCLI() throws InterruptedException, IOException {
		// Starting the session from the constructor means `new HTCaasCLI()` does not return until
		// the command loop in useHTCaas ends at end of input, or until login fails and the process
		// exits.
		login();
	}

	/**
	 * Function executer after receiving commands
	 * @throws IOException
	 */
	public void useHTCaas() throws IOException {
	    String commandLine = null;
	    String [] tmpList = null;
	    String[] tmpStrings = null;
	    stdout.echo("");
	    stdout.echo("The current version : " + Constants.version);
	    // The server's CLI_Version is compared by equals at the version check below, so any
	    // difference, including a null reply, prints the update warning.
	    String lastVersion = MonitoringClient.getClient().getServerEnvValue("CLI_Version");
	    stdout.echo("The last version : " + lastVersion);
	    stdout.echo("");
	    stdout.echo("" + MonitoringClient.getClient().getNoticeContent("CLI", lastVersion));
	    stdout.echo("");
	    if(!Constants.version.equals(lastVersion)) {
	    	stdout.echo("## WARNNING ## The HTCaaS CLI was updated. Get the new HTCaaS CLI");
	    	stdout.echo("If you don't update this program, we cannot assure its normal operation.");
	    	stdout.echo("");
	    }
	    
		// The completor is registered once before the loop so that file names can be tab-completed
		// at every prompt.
		reader.addCompletor(new FileNameCompletorImpl());
		while ( (commandLine = reader.readLine(prompt)) != null )
		{
			commandLine = commandLine.trim();
			// Splits on runs of whitespace. The first token picks the handler: "job-submit a.jsdl"
			// goes to Command and "ls -l" goes to AddCommand. An empty line yields [""], which has
			// no hyphen and goes to AddCommand. Each handler returns the new working directory. If
			// it throws, path keeps its previous value.
			tmpList = Pattern.compile("[\\s]+").split(commandLine);
			try {
			if(tmpList[0].indexOf("-") > -1) {
				path = command.functionHTCaas(tmpList[0].toLowerCase(), commandLine);
			} else {
				path = addCommand.functionHTCaas(tmpList[0].toLowerCase(), commandLine);
			}

		} catch (SoapFault e) {
			// This exact fault message is how a server-side refusal of the connection is told
			// apart from other SOAP faults.
			String errorKey = "Fault occurred while processing.";
        	// Client 측 Server 접속 제한 시 오류 메세지
			if(errorKey.equals(e.getMessage())) {
        		logger.error("Access server and does not want to. Run again later");
        	} else {
        		logger.error("ERROR : " + e.getMessage());
        	}
		} catch (Exception e) {
        	// The cause's message is preferred when one exists, because it usually carries the
        	// underlying error.
        	if(e.getCause() == null) {
        		logger.error("ERROR : " + e.getMessage());
        	} else {
        		logger.error("ERROR : " + e.getCause().getLocalizedMessage());
        	}
		}
			
			// Updating user.dir makes later relative-path work follow the CLI's working directory.
			// For example, JOBClient downloads results into System.getProperty("user.dir").
			System.setProperty("user.dir", path);
			Constants.commandText = "";
			prompt = "HTCaaS : ";
			// The prompt shows only the last path segment. "/home/u/work" gives "HTCaaS : work >>
			// ". For "/" the split yields an empty array, so "/" is shown instead. Windows paths
			// are first normalised to forward slashes, so "C:\" gives "C:".
			if(osName.equals("Windows")) {
				tmpStrings = path.replace("\\", "/").split("/");
				prompt = prompt + tmpStrings[tmpStrings.length-1] + PROMPT;
		    } else {
				tmpStrings = path.split("/");
				prompt = prompt + (tmpStrings.length == 0 ? "/" : tmpStrings[tmpStrings.length-1]) + PROMPT;
			}			
		}
	}
	
	/**
	 * Functional Logins depending on user types
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public void login() throws InterruptedException, IOException {			
		String[] tmpStrings;
		// Fields never supplied on this login path are still empty strings. userCheck tells
		// HTCaasLogin which kind of login to perform.
		boolean result = getPlsi().HTCaasLogin(id, pass,cert, certPw, otpPw, userCheck);
		
		if(result) {
			path = System.getProperty("user.dir");
			// Keeps only the first word of os.name, e.g. "Windows 10" becomes "Windows", which is
			// what the prompt code compares against.
			osName = System.getProperty("os.name").split(" ")[0];
			stdout.echo("------------------------");
			stdout.echo("Hello " + HTCaasCLI.getId());

			prompt = "HTCaaS : "; 
			
			if(osName.equals("Windows")) {
				tmpStrings = path.replace("\\", "/").split("/");
				prompt = prompt + tmpStrings[tmpStrings.length-1] + PROMPT;
			} else {
				tmpStrings = path.split("/");
				prompt = prompt + (tmpStrings.length == 0 ? "/" : tmpStrings[tmpStrings.length-1]) + PROMPT;
			}

			runProgram();
        // Login failed
		} else { 
			logger.error("System exit");
			// A failed login deletes the stored certificate file so that its values are not read
			// on the next start. The process then waits two seconds and exits with status 0.
			File filePath = new File("conf/cert.inf");
			if(filePath.exists()) filePath.delete();
			Thread.sleep(2000);
			System.exit(0);
		}
	}

    /**
     * @param args
     * @throws IOException
     * @throws InterruptedException 
     */
    public static void main(String[] args) throws InterruptedException, IOException {
	    try {
	        // Every later prompt and the command loop use this reader. If construction fails,
	        // reader stays null.
	        reader = new ConsoleReader();
	    } catch (IOException e2) {
	        e2.printStackTrace();
	    }
    	if(args.length == 4){
			id = args[0];
			pass = args[1]; 
			cert = args[2]; 
			certPw = args[3]; 
			// The user type derived from the id selects which credential path applies; the
			// branches below compare it with the Constants user flags.
			userCheck = plsi.userCheck(id);
			
			try {
				Properties props = new Properties();
				File pathFile = new File("conf/cert.inf");
				// An empty file is created first so that Properties.load has something to read.
				if(!pathFile.exists()) {
					new FileWriter(pathFile).close();
				}
				
				props.load(new FileInputStream(pathFile));
				props.setProperty("Cert.Address", cert);
				props.setProperty("CertPassword", certPw);
				// Saves the given certificate path and password so a later two-argument start can
				// reuse them.
				props.store(new FileOutputStream("conf/cert.inf"), "PLSI PKI certificate"); 
	        } catch(FileNotFoundException e) {	        		
	        } catch(IOException e1) {
			}
			new HTCaasCLI();
		} else if(args.length == 2) {
			id = args[0];
			pass = args[1]; 	
			userCheck = plsi.userCheck(id);
			logger.info("Flag : " + userCheck);
			if(userCheck.equals(Constants.PLSI_USER) || userCheck.equals(Constants.ALL_USER)) {	
				try {
    				File pathFile = new File("conf/cert.inf");
					Properties props = new Properties();
					if(pathFile.exists()) {
						props.load(new FileInputStream(pathFile));
						cert = props.getProperty("Cert.Address");
						// The stored password is reused only when the certificate name before its
						// first dot equals the id. For example, "alice.p12" with id "alice" reuses
						// it. Otherwise certPw stays empty and is prompted for below.
						if(cert.split("\\.")[0].equals(id)) certPw = props.getProperty("CertPassword");

					} else {
						new FileWriter(pathFile).close();			
						props.load(new FileInputStream(pathFile));
					}
					
					// Prompts for a certificate whenever either value is missing or empty, then
					// writes both values back to conf/cert.inf.
					if("".equals(cert) || "".equals(certPw) || cert == null || certPw == null) {
						cert = reader.readLine("cert : ");
						certPw = reader.readLine("certPw : ", Constants.mask);
						props.setProperty("Cert.Address", cert);
						props.setProperty("CertPassword", certPw);
						props.store(new FileOutputStream(pathFile), "인증서 등록");
					}

				} catch(Exception e) {}
									
			}else if(userCheck.equals(Constants.OTP_ALL_USER) || userCheck.equals(Constants.OTP_PLSI_USER) ) {
				logger.info("You are the PLSI OTP User");
				// The OTP is read without the mask character used for other passwords, so it is
				// echoed.
				otpPw = reader.readLine("OTP password : ");
			
			} else if(userCheck.equals(Constants.GRID_USER)) {
				logger.info("You are the Grid User");
			}			
			new HTCaasCLI();
		} else if(args.length == 3) { 
			id = args[0];
			pass = args[1]; 
			otpPw = args[2];
			userCheck = plsi.userCheck(id);
			new HTCaasCLI();
		} else { 
			// Any other argument count falls back to fully interactive entry. Any exception in
			// this block is ignored, and login proceeds with whatever fields were set.
			try {
				id = reader.readLine("id : ").trim();
				pass = reader.readLine("passwd : ", Constants.mask).trim();
				userCheck = plsi.userCheck(id);
				
				if(userCheck.equals(Constants.PLSI_USER) || userCheck.equals(Constants.ALL_USER)) {
					try {
						Properties props = new Properties();
						File pathFile = new File("conf/cert.inf");
						if(pathFile.exists()) {
							props.load(new FileInputStream(pathFile));
							cert = props.getProperty("Cert.Address");
							if(cert.split("\\.")[0].equals(id)) certPw = props.getProperty("CertPassword");
						} else {
							new FileWriter(pathFile).close();
							props.load(new FileInputStream(pathFile));
						}
						
						if("".equals(cert) || "".equals(certPw) || cert == null || certPw == null) {
							cert = reader.readLine("cert : ");
							certPw = reader.readLine("certPw : ", Constants.mask);
							props.setProperty("Cert.Address", cert);
							props.setProperty("CertPassword", certPw);
							// The header comment passed to store is URL-encoded as UTF-8 before
							// being written.
							props.store(new FileOutputStream(pathFile), URLEncoder.encode("인증서 등록","UTF-8"));
						}
					} catch(Exception e) {}
				
				} else if(userCheck.equals(Constants.OTP_ALL_USER) || userCheck.equals(Constants.OTP_PLSI_USER)) {
					logger.info("You're PLSI OTP User");
					otpPw = reader.readLine("OTP password : ");
				} else if(userCheck.equals(Constants.GRID_USER)) {
					logger.info("You're Grid User");
				}
			} catch (Exception e) {}	
			new HTCaasCLI();
		}
    } 
    
	/**
	 * Lets other classes change the working directory. Note that the loop overwrites path with
	 * each handler's return value.
	 */
	public static void setPath(String path) {
		HTCaasCLI.path = path;
	}
		
	public static String getPath() {
		return path;
	}
	
	public static String getOsName() {
		return osName;
	}

	public static String getId() {
		return id;
	}

	public static String getPass() {
		return pass;
	}
	
    public static Command getCommand() {
		return command;
	}
    public static LoginPLSI getPlsi() {
		return plsi;
	}

	public static LoginGrid getGrid() {
		return grid;
	}
	
	public static ConsoleReader getReader() {
		return reader;
	}

	public static void setReader(ConsoleReader reader) {
		HTCaasCLI.reader = reader;
	}
	/**
	 * Only delegates to useHTCaas; login calls this after a successful login has set the path and
	 * prompt.
	 */
	public void runProgram() throws InterruptedException, IOException{
		useHTCaas();

	}
	public static String getUserCheck() {
		return userCheck;
	}
}
