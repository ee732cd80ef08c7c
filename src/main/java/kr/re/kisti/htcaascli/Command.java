/*
 * Turns one typed HTCaaS command into calls for file transfer, job submission and monitoring, and
 * grid authentication. functionHTCaas gets the command name and the full typed text. It registers
 * options on the shared Options field, splits the text on whitespace and parses it with GnuParser,
 * then takes Request as the text after the command name. The branch for the command name checks
 * for help, reads option values and calls JOBClient, UDClient, MonitoringClient or the grid and
 * PLSI objects held by HTCaasCLI. Two flags, boolCert and boolProxy, are set from outside through
 * setters and gate job submission, resubmission, removal and the info commands.
 */
package kr.re.kisti.htcaascli;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import util.mLogger;
import util.mLoggerFactory;
import util.stdoutPrint;

public class Command {
	/**
	 * Diagnostics go to logger, while everything the user should see goes through stdout.echo.
	 */
	static final mLogger logger = mLoggerFactory.getLogger();
	static final stdoutPrint stdout = mLoggerFactory.getStdout();

	/**
	 * One parser is reused for every call, and cline holds the result of the most recent parse.
	 */
	CommandLineParser clp = new GnuParser();
	CommandLine cline = null;

	/**
	 * Each Command instance owns its own job, transfer and monitoring clients, and the getters
	 * below expose them.
	 */
	private JOBClient jobClient = new JOBClient();
	private UDClient udclient = new UDClient();
	private MonitoringClient monitoringClient = new MonitoringClient();
	private final Options opts = new Options();

	/**
	 * When true, the PLSI certificate branch runs; together with boolProxy it also unlocks submit,
	 * resubmit and remove.
	 */
	private boolean boolCert = false;
	/**
	 * When true, proxy info can be shown; if both flags are false, job submit, resubmit and remove
	 * refuse to run.
	 */
	private boolean boolProxy = false;

	/**
	 * Runs a single fixed request for trying the dispatcher: it fetches the log of subjob 1 of
	 * metajob 60745 through the htcaas-job-log branch.
	 */
	public static void main(String[] args){
		String input = "htcaas-job-log";
		String Request = "htcaas-job-log -m 60745 -s 1";

		Command jcli = new Command();
		jcli.functionHTCaas(input, Request);
	}


	/**
	 * Returns HTCaasCLI.getPath() after normal completion, after printing help or usage, and after
	 * a ParseException.
	 */
	public String functionHTCaas(String functionTxt, String UserTxt){
		logger.debug("functionTxt : " + functionTxt);
		logger.debug("UserTxt : " + UserTxt);

		try{
			// The options are added again on every call to the same Options field. Note that -s
			// takes no argument, so subjob ids and the proxy server are cut out of Request by hand
			// rather than read with getOptionValue.
			opts.addOption( "f", "fileName", true, "Who enter the file name must be submitted.");
			opts.addOption( "l", "local", true, "A local user file / folder");
			opts.addOption( "r", "remote", true, "The remote user file / folder");
			opts.addOption( "m", "metajobId", true, "metajobId input");
			opts.addOption( "s", "subjobId", false, "subjobId input");
			opts.addOption( "lo", "lowEnergyLv", true, "the lowest energy level");
			opts.addOption( "hi", "highEnergyLv", true, "the highest energy level");
			opts.addOption( "c", true, "grid cert file");
			opts.addOption( "k", true, "grid cert key");
			opts.addOption( "t", "time", true, "time");
			opts.addOption( "h", "help", false, "Help to output");
			opts.addOption( "a", "all", false, "Represents all info");
			opts.addOption( "x", "executable", false, "File executablemod");
			opts.addOption( "li", "limit", true, "Represents limit info");
			opts.addOption( "st", true, "a job particular state");

			String Request = "";
			// The command name becomes the first token and is left over as a plain argument.
			// Because the split uses runs of whitespace, several spaces between words give no
			// empty tokens.
			String[] tmpUserText = Pattern.compile("[\\s]+").split(UserTxt);
			cline = clp.parse(opts, tmpUserText);

			// Request is the text after the command name and one separator character. For example,
			// "htcaas-job-log -m 60745 -s 1" gives "-m 60745 -s 1". When only the command was
			// typed, Request stays "".
			if(UserTxt.trim().length() != functionTxt.trim().length()){
				Request = UserTxt.substring(functionTxt.length()+1, UserTxt.length()).trim();

				logger.debug("Request : " + Request);
			}

			if("htcaas-file-list".equals(functionTxt)) {

				// Each branch checks help first and returns at once, so no server call is made and
				// the trailing blank line is not printed.
				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-file-list ({remotePath})       list files in the remote server.");
					return HTCaasCLI.getPath();
				}

				// Login returns a session id that every transfer call needs. The logout in finally
				// ends the session even when listing throws.
				UUID id = this.udclient.UDClientFTPLogin();
				try {
					// With no argument, the user's own default directory is listed (default dir
					// plus user id). Otherwise the raw text after the command is used as the
					// remote path.
					if(UserTxt.trim().length() == functionTxt.length()){
						this.udclient.getAllList(id, UDClient.getDefaultdir()+HTCaasCLI.getId());
					}else{
						this.udclient.getAllList(id, UserTxt.substring(functionTxt.length()+1, UserTxt.length()));
					}
				} finally{
					this.udclient.UDClientFTPLogout(id);
				}
			}
			else if("htcaas-file-put".equals(functionTxt)) {
				// -x sets the flag passed to putFile for executable mode.
				boolean returnMode = false;
				String localPath = "";
				String remotePath = "";

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-file-put -x(executable mode in widnows) -l {localPath||localFile} -r {remotePath}       Upload a local file to a remote path.");
					return HTCaasCLI.getPath();
				}

				if(cline.hasOption('x') || cline.hasOption("executable")) {
					returnMode = true;
				}

				if(cline.hasOption('l') || cline.hasOption("local")) {
					localPath = cline.getOptionValue("l");
				}

				if(cline.hasOption('r') || cline.hasOption("remote")) {
					remotePath = cline.getOptionValue("r");
				}

				// Both -l and -r are required, and a missing one prints usage without logging in.
				if("".equals(localPath) || "".equals(remotePath) ){
					stdout.echo("htcaas-file-put -x(executable mode in widnows) -l {localPath||localFile} -r {remotePath}       Upload a local file to a remote path.");
					return HTCaasCLI.getPath();
				}

				// A local file goes to putFile and a directory goes to putFolder. If the path is
				// neither, the session opens and closes with nothing sent.
				File file = new File(localPath);
				UUID id = this.udclient.UDClientFTPLogin();
				try {
					if (file.isFile()) {

						logger.info("Preparing to upload file");
						this.udclient.putFile(id, localPath, remotePath, returnMode);
					} else if (file.isDirectory()) {
						this.udclient.putFolder(id, localPath, remotePath);
					}
				} finally{
					this.udclient.UDClientFTPLogout(id);
				}
			}
			else if("htcaas-file-get".equals(functionTxt)) {
				String localPath = "";
				String remotePath = "";

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-file-get -r {remotePath||remoteFile} -l {localPath}       Download a remote file into the local path.");
					return HTCaasCLI.getPath();
				}

				if(cline.hasOption('r') || cline.hasOption("remote")) {
					remotePath = cline.getOptionValue("r");
				}

				if(cline.hasOption('l') || cline.hasOption("local")) {
					localPath = cline.getOptionValue("l");
				}

				// A missing path prints usage but does not return, so control goes on to the
				// trailing blank line.
				if("".equals(localPath) || "".equals(remotePath) ){

					logger.warn("The-r option and the-l option is to come behind the argument.");
					stdout.echo("htcaas-file-get -r {remotePath||remoteFile} -l {localPath}       Download a remote file into the local path.");
				}else{
					UUID id = this.udclient.UDClientFTPLogin();
					boolean result = false;
					try {
						// The result is printed only after the finally block has logged out.
						result = this.udclient.getFile(id,"", remotePath, localPath);

					} finally{
						this.udclient.UDClientFTPLogout(id);
					}

				  if(result) {
					  stdout.echo("    Download was successful.");
				  } else {
					  stdout.echo("    Failed to download.");
				  }
				}
			}
			else if("htcaas-job-submit".equals(functionTxt)) {

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-job-submit -f {file} (-t {time(s)} -r {resource name})      Submit the jsdl file to HTCaaS.");
					return HTCaasCLI.getPath();
				}

				// Submission needs at least one of the two authentications.
				if(boolCert == false && boolProxy == false){
					stdout.echo(" ERROR: Command error");
					return HTCaasCLI.getPath();
				} else {
					if(!(cline.hasOption('f') || cline.hasOption("fileName"))){
						stdout.echo("htcaas-job-submit -f {file} (-t {time(s)})       Submit the jsdl file to HTCaaS.");
						return HTCaasCLI.getPath();
					}

					String siteValue = null;
					// In this command -r names the target resource. It is trimmed, and it stays
					// null when absent.
					if(cline.hasOption('r')){
						siteValue = cline.getOptionValue("r").trim();
					}

					// The JSDL path is used as given if it names a file. Otherwise it is resolved
					// against the working directory: -f job.jsdl run in /work becomes
					// /work/job.jsdl.
					String path = System.getProperty("user.dir");
					String jsdl = cline.getOptionValue('f');
					File file = new File(jsdl);
					String jsdlPath = "";

					if(file.isFile()) {
						jsdlPath = jsdl;
					} else {
						jsdlPath = path+File.separator+jsdl;
						if(!(new File(jsdlPath).isFile())) {
							stdout.echo(" ERROR: JSDL file " + jsdlPath + " do not exist.");
							return HTCaasCLI.getPath();
						}
					}
					stdout.echo(" JSDL : " + jsdlPath);
					// The time value is passed on as trimmed text. A NumberFormatException raised
					// while submitting is caught and only logged.
					if(cline.hasOption('t') || cline.hasOption("time")){
						try{
							this.jobClient.submitMetaJob(jsdlPath, cline.getOptionValue('t').trim(), siteValue);
						}catch(java.lang.NumberFormatException nfe){
							logger.error("time(s) will be prompted for the number.");
						}
					} else {
						this.jobClient.submitMetaJob(jsdlPath, "", siteValue);
					}
				}
			}
			else if("htcaas-job-resubmit".equals(functionTxt)) {
				if(cline.hasOption('h')|| cline.hasOption("help")) {
					stdout.echo("htcaas-job-resubmit -m {metaJobId} [-st {status(failed|waiting|canceled)}  or -li {subjob id(ex. 1,2,3) or the range of subjob(ex. 1-3)}]   ReSubmit the jsdl file to HTCaaS.");
					return HTCaasCLI.getPath();
				}

				// -1 marks a missing or unparsable metajob id, and the check further down turns it
				// into a usage message.
				int metaJobId = -1;
				String jobStatus = null;
				String subIds = null;
				Set<Integer> subJobIds = null;

				try {
					if(cline.hasOption('m'))
						metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());
					else if (cline.hasOption("metajobId"))
						metaJobId = Integer.parseInt(cline.getOptionValue("metaJobId").trim());
				} catch(java.lang.NumberFormatException nfe){
					// metaJobId stays -1, so the usage below is printed.
					logger.error("metaJobId will be prompted for the number.");
				}

				if(cline.hasOption("st")){
					jobStatus = cline.getOptionValue("st");
				} else if (cline.hasOption("status")){
					jobStatus = cline.getOptionValue("status");
				}

				// Accepted forms are a range ("3-5" gives {3,4,5}), a list ("1,2,3") or a single
				// id ("7"). A HashSet drops duplicates, so "1,1,2" gives two ids. A range whose
				// start exceeds its end leaves an empty, non-null set.
				if(cline.hasOption("li")){
					subJobIds = new HashSet<Integer>();
					subIds = cline.getOptionValue("li");
					// subIds parsing
					try {
						// A hyphen is tested first, so "1-3,5" splits into "1" and "3,5". Parsing
						// "3,5" fails, and subJobIds is reset to null.
						if(subIds.contains("-")){
							String[] subJobIdArr = subIds.split("-");
							int startSubJobId = Integer.parseInt(subJobIdArr[0].trim());
							int endSubJobId = Integer.parseInt(subJobIdArr[1].trim());

							for(int k = startSubJobId; k <= endSubJobId; k++){
								subJobIds.add(k);
							}

						}else if(subIds.contains(",")){
							String[] subJobIdArr = subIds.split(",");
							for(String r : subJobIdArr){
								subJobIds.add(Integer.parseInt(r));
								}
						}else if(!(subIds.isEmpty())){
							subJobIds.add(Integer.parseInt(subIds));
						} else {
							stdout.echo("The format of the option(list) is wrong. ex) -li 1-3 or -li 1,2,3");
							subJobIds = null;
						}
					}catch(java.lang.NumberFormatException nfe){
						stdout.echo("The format of the option(list) is wrong. ex) -li 1-3 or -li 1,2,3");
						subJobIds = null;
					}
				} else if (cline.hasOption("list")){
					subIds = cline.getOptionValue("list");
				}

				// Usage is checked before authentication, so a bad request gets usage even when
				// not logged in.
				if(metaJobId == -1 ||((jobStatus == null) && (subJobIds == null))){
					stdout.echo("htcaas-job-resubmit -m {metaJobId} [-st {status(failed|waiting|canceled)}  or -li {subjob id(ex. 1,2,3) or the range of subjob(ex. 1-3)}]   ReSubmit the jsdl file to HTCaaS.");
					return HTCaasCLI.getPath();
				} else if(boolCert == false && boolProxy == false){
					stdout.echo("Please use after authentication");
				} else {
					try{
						// When both -st and -li are given, the status filter wins and the id set
						// is ignored.
						if(jobStatus != null){
							// Only the statuses failed, canceled and waiting are sent to the
							// server. Any other value is logged and nothing is resubmitted.
							if(jobStatus.equals("failed") || jobStatus.equals("canceled") || jobStatus.equals("waiting")) {
								int cntResJob = JOBClient.getClient().resubmitSubJobByStatus(HTCaasCLI.getId(), metaJobId, jobStatus);
								stdout.echo(cntResJob + " " + jobStatus + "jobs are resubmitted");
							} else {
								logger.error("Job status is wrong");
							}
						} else if(subJobIds != null){
							int cntResJob = JOBClient.getClient().resubmitSubJobSet(HTCaasCLI.getId(), metaJobId, subJobIds);
							stdout.echo(cntResJob + " jobs are resubmitted");
							// A count below the requested size is read as some subjobs being done.
							// For example, -li 1-3 with subjob 2 done returns 2 against a set of
							// 3, and the note is printed.
							if(subJobIds.size() != cntResJob){
								stdout.echo("Ref : 'done' SubJobs cannot be resubmitted");
							}
						}
					}catch(java.lang.NumberFormatException nfe){
						logger.error("Error : NumberFormatException");
						stdout.echo("htcaas-job-resubmit -m {metaJobId} [-st {status(failed|waiting|canceled)}  or -li {subjob id(ex. 1,2,3) or the range of subjob(ex. 1-3)}]   ReSubmit the jsdl file to HTCaaS.");
					}catch(java.lang.StringIndexOutOfBoundsException se){
						logger.error("Error : StringIndexOutOfBoundsException");
						stdout.echo("htcaas-job-resubmit -m {metaJobId} [-st {status(failed|waiting|canceled)}  or -li {subjob id(ex. 1,2,3) or the range of subjob(ex. 1-3)}]   ReSubmit the jsdl file to HTCaaS.");
					}

				}
			}
			else if("htcaas-job-status".equals(functionTxt)) {

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-job-status -a(all) / -li {num} / -m {metajobId} (-st {status}) (-s {subjobId})       View the status of a metajob.");
					return HTCaasCLI.getPath();
				}

				// With no arguments the status listing is limited to 5 entries. -a passes -1 for
				// everything, and -li passes the user's number.
				if("".equals(Request)) {
					this.monitoringClient.allJobState(5);
				}else if(cline.hasOption("m") || cline.hasOption("metajobId")){
					try{
						int metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());

						// Because -s takes no argument, the subjob id is the text after the first
						// "-s" in Request. For example, "-m 12 -s 3" splits into "-m 12 " and "
						// 3", which gives 3. A trailing "-s" with nothing after it lists every
						// subjob instead.
						if(cline.hasOption('s') || cline.hasOption("subjobId")) {
							String[] job = null;
							if(cline.hasOption('s')){
								job = Request.split("-s");
							}else if(cline.hasOption("subjobId")){
								job = Request.split("--subjobId");
							}
							try{
								// job[1] is the text between the first and second occurrence of
								// "-s", so it only holds the id when -s is the first such
								// substring in Request.
								if(job.length > 1 && !"".equals(job[1].trim())){
									logger.debug("Veiw a subjob status");
									this.monitoringClient.getJobObject(metaJobId, Integer.parseInt(job[1].trim()),"state");
								}else {
									logger.debug("Veiw all the subjobs status");
									this.monitoringClient.getJobObjectList(metaJobId, "");
								}
							} catch(java.lang.NumberFormatException nfe){
								logger.error("subJobId will be prompted for the number.");
								stdout.echo("htcaas-job-status -m {metajobId} (-st {status}) (-s {subjobId})       View the status of a metajob.");
							}
						} else if(cline.hasOption("st")){
							// The status filter is lowercased before it is sent to the server.
							String jobStatus = cline.getOptionValue("st").toLowerCase();
							this.monitoringClient.getJobObjectList(metaJobId, jobStatus);
						} else {
							this.monitoringClient.getMetaJobObject(metaJobId);
						}
					} catch(java.lang.NumberFormatException nfe){
						logger.error("metaJobId will be prompted for the number.");
						stdout.echo("htcaas-job-status -m {metajobId} (-st {status}) (-s {subjobId})       View the status of a metajob.");
					}
				} else if(cline.hasOption("a")) {
					this.monitoringClient.allJobState(-1);
				} else if(cline.hasOption("li") || cline.hasOption("limit")){
					// The -li value is read by its short name even when only --limit was typed.
					int limitInput = Integer.parseInt(cline.getOptionValue("li").trim());
					this.monitoringClient.allJobState(limitInput);
				} else {
					stdout.echo("htcaas-job-status -a(all) / -li {num} / -m {metajobId} (-st {status}) (-s {subjobId})       View the status of a metajob.");
				}
			}
			else if("htcaas-job-remove".equals(functionTxt)) {

				// An empty Request counts as a help request, so remove always needs an argument.
				if(cline.hasOption('h') || cline.hasOption("help") || Request.equals("")) {
					stdout.echo("htcaas-job-remove -m {metajobId} / -a     remove a metajob or all.");
					return HTCaasCLI.getPath();
				}

				try{
					if(boolCert == false && boolProxy == false){
						stdout.echo("Please use this after your authentication");
					}else{
						// -a takes precedence over -m and removes each metajob of the current
						// user, one call per id.
						if(cline.hasOption('a')){
							//All job remove
							List<Integer> metaJobs = this.monitoringClient.getMetaJobIdList(HTCaasCLI.getId());
							for(Integer metaJobId: metaJobs) {
								this.jobClient.removeMetaJob(metaJobId);
							}
						}else if(cline.hasOption('m')){
							int metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());
							this.jobClient.removeMetaJob(metaJobId);
						}
					}
				}catch(java.lang.NumberFormatException nfe){
					logger.error("Number format is falt");
					stdout.echo("htcaas-job-remove -m {metajobId} / -a       remove a metajob or all .");
				}catch(java.lang.StringIndexOutOfBoundsException se){
					logger.error("Index is out of bound.");
					stdout.echo("htcaas-job-remove -m {metajobId} / -a       remove a metajob or all.");
				}
			}
			else if("htcaas-job-status-autodock".equals(functionTxt)){

				// An empty Request also prints usage, because -m, -lo and -hi are all required.
				if(cline.hasOption('h') || cline.hasOption("help") || "".equals(Request)) {
					stdout.echo("htcaas-job-status-autodock -m {metajobId} -lo {the lowest energyLv} -hi {the highest energyLv})       View the autodock job status of a metajob.");
					return HTCaasCLI.getPath();
				}

				List<Integer> jobList = new ArrayList<Integer>();

				try{
					if(cline.hasOption('m') || cline.hasOption("metajobId")){
						int lowEnergyLvInput = 0;
						int highEnergyLvInput = 0;
						int metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());
						// Both bounds must be present, or usage is printed. The bounds are whole
						// numbers, and each is compared inclusively with a decimal energy.
						if((cline.hasOption("lo")||cline.hasOption("lowEnergyLv")) && (cline.hasOption("hi")||cline.hasOption("highEnergyLv"))){
							if(cline.hasOption("lo"))
								lowEnergyLvInput = Integer.parseInt(cline.getOptionValue("lo"));
							if(cline.hasOption("hi"))
								highEnergyLvInput =	Integer.parseInt(cline.getOptionValue("hi"));

							stdout.echo("Getting specific job id...");
							// Only subjobs in the done state are scanned, and their logs are read
							// one at a time through the transfer client.
							List<Integer> jobStatusLists = MonitoringClient.getClient().getJobIdListByStatus(metaJobId, "done");
							int idx = 1;
							for(Integer jsl : jobStatusLists) {
								// read sub-job's job log
								String pstr = MonitoringClient.getClient().getJobLog(jsl);
								String log = this.udclient.readFile(pstr);

								// find Mean_Energy value in the log
								BufferedReader reader = new BufferedReader(new StringReader(log));
								String tmp;

								try {
									// The scan stops at the first Mean_Energy line, so each subjob
									// is counted at most once. For example, "Mean_Energy = -7.5"
									// with -lo -10 -hi -5 is in range, so its id is added and idx
									// rises by one.
									while ((tmp = reader.readLine()) != null) {
										// the energy value follows '=' on the Mean_Energy line
										if(tmp.contains("Mean_Energy")) {
											String[] list = tmp.split("=");
											// A non-numeric energy raises NumberFormatException.
											// The outer catch handles it, which ends the whole
											// scan with the metaJobId message.
											double energy = Double.parseDouble(list[1].trim());
											if (energy >= lowEnergyLvInput && energy <= highEnergyLvInput)
											{
												System.out.println("Found " + idx);
												System.out.println("JobID : " + jsl + ", Mean_Energy : " + energy);
												jobList.add(jsl);
												idx++;
											}
											break;
										}
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							stdout.echo("Call getJobResultAutodock");
							// The filtered ids are passed with mode "list", while the output-get
							// variant passes "down" for the same kind of list.
							this.jobClient.getJobResultAutodock("list","Meta", jobList, lowEnergyLvInput,highEnergyLvInput);
						}else{
							stdout.echo("htcaas-job-status-autodock -m {metajobId} -lo {the lowest energyLv} -hi {the highest energyLv})       View the autodock job status of a metajob.");
						}
					}
				}catch(java.lang.NumberFormatException ne){
					logger.error("The format of the metaJobId is wrong.");
					stdout.echo("htcaas-job-status-autodock -m {metajobId} -o {the lowest energyLv} -u {the highest energyLv})       View the autodock job status of a metajob.");
				}
			}
			else if("htcaas-job-cancel".equals(functionTxt)){

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-job-cancel -m {metaJobId}       Cancel a metajob.");
					return HTCaasCLI.getPath();
				}

				try{
					// Cancel acts only on -m; without it, usage is printed.
					if(cline.hasOption('m') || cline.hasOption("metajobId")){
						int metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());

						this.jobClient.cancelMetaJob(metaJobId);
					}else{
						stdout.echo("htcaas-job-cancel -m {metaJobId}       Cancel a metajob.");
					}
				}catch(java.lang.NumberFormatException nfe){
					logger.error("metaJobId will be prompted for the number.");
					stdout.echo("htcaas-job-cancel {metaJobId}       Cancel a metajob.");
				}catch(java.lang.StringIndexOutOfBoundsException se){
					logger.error("you will be prompted for metaJobId.");
					stdout.echo("htcaas-job-cancel {metaJobId}       Cancel a metajob.");
				}

			}
			else if("htcaas-job-output-view".equals(functionTxt)){
				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-job-output-view -m {metajobId} (-s {subjobid})       View the result of the operation.");
					return HTCaasCLI.getPath();
				}

				if(cline.hasOption('m') || cline.hasOption("metajobId")){
					try{
						int metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());

						// A subjob number is first mapped to its job id through getJobId, and only
						// then is the result fetched as "Sub". Without -s, the whole metajob is
						// fetched as "Meta".
						if(cline.hasOption('s') || cline.hasOption("subjobId")) {
							String[] job = null;
							if(cline.hasOption('s')){
								job = Request.split("-s");
							}else if(cline.hasOption("subjobId")){
								job = Request.split("--subjobId");
							}

							try{
								if(job.length > 1 && !"".equals(job[1].trim())){
									int jobId = this.monitoringClient.getJobId(metaJobId, Integer.parseInt(job[1].trim()));
									this.jobClient.getJobResult(jobId, "view","Sub");
								}else {
									logger.warn("Options The following factors will be prompted for.");
									stdout.echo("htcaas-job-output-view -m {metajobId} (-s {subjobid})       View the result of the operation.");
								}
							}catch(java.lang.NumberFormatException nfe){
								logger.error("subJobId will be prompted for the number.");
								stdout.echo("htcaas-job-output-view -m {metajobId} (-s {subjobid})       View the result of the operation.");
							}
						}else{
							this.jobClient.getJobResult(metaJobId, "view","Meta");
						}

						if(!(cline.hasOption('m') || cline.hasOption("metajobId") || cline.hasOption('s') || cline.hasOption("subjobId"))){
							logger.warn("Enter the options will be.");
							stdout.echo("htcaas-job-output-view -m {metajobId} (-s {subjobid})       View the result of the operation.");
						}
					}catch(java.lang.NumberFormatException nfe){
						logger.error("metaJobId will be prompted for the number.");
						stdout.echo("htcaas-job-output-view -m {metajobId} (-s {subjobid})       View the result of the operation.");
					}
				}else{
					stdout.echo("htcaas-job-output-view -m {metajobId} (-s {subjobid})       View the result of the operation.");
				}

			}
			else if("htcaas-job-output-get".equals(functionTxt)){

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-job-output-get -m {metajobId} (-s {subjobid})       Is the result of the operation down.");
					return HTCaasCLI.getPath();
				}

				if(cline.hasOption('m') || cline.hasOption("metajobId")){
					try{
						int metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());

						// This works like output-view, except that mode "down" fetches results
						// instead of showing them.
						if(cline.hasOption('s') || cline.hasOption("subjobId")) {
							String[] job = null;
							if(cline.hasOption('s')){
								job = Request.split("-s");
							}else if(cline.hasOption("subjobId")){
								job = Request.split("--subjobId");
							}
							try{
								if(job.length > 1 && !"".equals(job[1].trim())){
									int jobId = this.monitoringClient.getJobId(metaJobId, Integer.parseInt(job[1].trim()));
									this.jobClient.getJobResult(jobId, "down","Sub");
								}else {
									logger.warn("Options The following factors will be prompted to.");
									stdout.echo("htcaas-job-output-get -m {metajobId} (-s {subjobid})       Is the result of the operation down.");
								}
							}catch(java.lang.NumberFormatException nfe){
								logger.error("subJobId will be prompted for the number.");
								stdout.echo("htcaas-job-output-get -m {metajobId} (-s {subjobid})       Is the result of the operation down.");
							}
						}else{
							this.jobClient.getJobResult(metaJobId, "down","Meta");
						}

					}catch(java.lang.NumberFormatException nfe){
						logger.error("metaJobId will be prompted for the number.");
						stdout.echo("htcaas-job-output-get -m {metajobId} (-s {subjobid})       Is the result of the operation down.");
					}
				}else{
					stdout.echo("htcaas-job-output-get -m {metajobId} (-s {subjobid})       Is the result of the operation down.");
				}
			}
			else if("htcaas-job-output-get-autodock".equals(functionTxt)){

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-job-output-get-autodock -m {metajobId} -lo {lowEnergyLv} -hi {highEnergyLv}       Is the result of the operation down.");
					return HTCaasCLI.getPath();
				}

				List<Integer> jobList = new ArrayList<Integer>();

				if(cline.hasOption('m') || cline.hasOption("metajobId")){
					int lowEnergyLvInput = 0;
					int highEnergyLvInput = 0;
					try{
						int metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());
						// Without both bounds, the usage is printed.
						if((cline.hasOption("lo")||cline.hasOption("lowEnergyLv")) && (cline.hasOption("hi")||cline.hasOption("highEnergyLv"))){
							// Only the short option names are read for the bounds, and a
							// non-numeric bound lands in the catch below.
							lowEnergyLvInput = Integer.parseInt(cline.getOptionValue("lo"));
							highEnergyLvInput =	Integer.parseInt(cline.getOptionValue("hi"));
						}else{
							throw new NumberFormatException();
						}

						stdout.echo("Getting specific job id...");
						// This repeats the energy scan of htcaas-job-status-autodock: the first
						// Mean_Energy line of each done subjob's log, filtered by the inclusive
						// bounds.
						List<Integer> jobStatusLists = MonitoringClient.getClient().getJobIdListByStatus(metaJobId, "done");
						int idx = 1;
						for(Integer jsl : jobStatusLists) {
							// read sub-job's job log
							String pstr = MonitoringClient.getClient().getJobLog(jsl);
							String log = this.udclient.readFile(pstr);

							// find Mean_Energy value in the log
							BufferedReader reader = new BufferedReader(new StringReader(log));
							String tmp;

							try {
								while ((tmp = reader.readLine()) != null) {
									// the energy value follows '=' on the Mean_Energy line
									if(tmp.contains("Mean_Energy")) {
										String[] list = tmp.split("=");
										double energy = Double.parseDouble(list[1].trim());
										if (energy >= lowEnergyLvInput && energy <= highEnergyLvInput)
										{
											System.out.println("Found " + idx);
											System.out.println("JobID : " + jsl + ", Mean_Energy : " + energy);
											jobList.add(jsl);
											idx++;
										}
										break;
									}

								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						stdout.echo("Call getJobResultAutodock");
						// The matching ids are handed over for download in one call, even when the
						// list is empty.
						this.jobClient.getJobResultAutodock("down","Meta", jobList, lowEnergyLvInput,highEnergyLvInput);

					}catch(java.lang.NumberFormatException nfe){
						logger.error("metaJobId will be prompted for the number.");
						stdout.echo("htcaas-job-output-get-autodock -m {metajobId} -lo {lowEnergyLv} -hi {highEnergyLv}        Is the result of the operation down.");
					}
				}else{
					stdout.echo("htcaas-job-output-get-autodock -m {metajobId} -lo {lowEnergyLv} -hi {highEnergyLv}       Is the result of the operation down.");
				}
			}
			else if("htcaas-job-log".equals(functionTxt)){

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-job-log -m {metajobId} -s {subjobid}       View the job log of a subjob.");
					return HTCaasCLI.getPath();
				}

				if(cline.hasOption('m') || cline.hasOption("metajobId")){
					int metaJobId = -1;
					// If the subjob id is missing or unparsable, subJobId stays -1 and the log
					// lookup below still runs with it.
					int subJobId = -1;

					try{
						metaJobId = Integer.parseInt(cline.getOptionValue('m').trim());

						if(cline.hasOption('s') || cline.hasOption("subjobId")){

							String[] tmpSubJobId = null;

							if(cline.hasOption('s')){
								// The subjob id is cut from Request the same way as in job-status.
								// For the request in main, "-m 60745 -s 1" gives 1.
								tmpSubJobId = Request.split("-s");
							}else if(cline.hasOption("subjobId")){
								tmpSubJobId = Request.split("--subjobId");
							}

							try{
								if(tmpSubJobId.length > 1 && !"".equals(tmpSubJobId[1].trim())){
									subJobId = Integer.parseInt(tmpSubJobId[1].trim());
								}else{
									logger.error("SubJobId is empty");
								}

							}catch(java.lang.NumberFormatException nfe){
								logger.error("SubJobID error.");
								stdout.echo("htcaas-job-log -m {metajobId} -s {subjobid}       View the job log of a subjob.");
							}

							// sub-job's job log
							String pstr = MonitoringClient.getClient().getJobLog(metaJobId, subJobId);
							String log = null;

							if (pstr != null)
								log = this.udclient.readFile(pstr, Constants.adminId, Constants.adminPw);
							else
								logger.error("LogPath does not exist.");

							// A null path also leaves log null, so the user sees one error for
							// either failure.
							if(log == null)
								logger.error("Cannot find the job log!");
							else
								stdout.echo(log);

						}else{
							logger.error("SubJobID error.");
							stdout.echo("htcaas-job-log -m {metajobId} -s {subjobid}       View the job log of a subjob.");
						}
					} catch(java.lang.NumberFormatException nfe){
						logger.error("MetaJobID error.");
						stdout.echo("htcaas-job-log -m {metajobId} -s {subjobid}       View the job log of a subjob.");
					}
				}else{
					logger.error("MetaJobID error.");
					stdout.echo("htcaas-job-log -m {metajobId} -s {subjobid}       View the job log of a subjob.");
				}
			}
			else if("htcaas-cert-info".equals(functionTxt)){

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-cert-info        Registered certificate information shows.");
					return HTCaasCLI.getPath();
				}

				// Certificate details are shown only after the certificate flag has been set.
				if(boolCert){
					HTCaasCLI.getPlsi().getCertsInfo();
				} else {
					stdout.echo("PLSI is not authenticated.");
				}
			}
			else if("htcaas-proxy-init".equals(functionTxt)){

				String myproxyServer = "";
				String user = "";
				String cert = "";
				String key = "";

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-proxy-init -s {myproxy server address} (-l {user}) -c {certfile} -k {certkey}        Init a grid authentication.");
					return HTCaasCLI.getPath();
				}

				// hasOption removes leading hyphens, so "-s" matches the s option. Because s takes
				// no argument, the address is taken from Request: the first two characters are
				// dropped and the text is cut at the next hyphen. So "-s srv -c a -k b" gives
				// "srv". This assumes -s comes first, and a hyphen inside the server name ends the
				// value there.
				if(cline.hasOption("-s")){
					myproxyServer = Request.substring(2,Request.length()).split("-")[0].trim();
				}
				if(cline.hasOption("-l")) {
					user = cline.getOptionValue("l");
				}
				if(cline.hasOption("-c")) {
					cert = cline.getOptionValue("c");
				}
				if(cline.hasOption("-k")) {
					key = cline.getOptionValue("k");
				}

				// Without -l, the proxy is requested for the currently logged-in user id.
				if("".equals(user)){
					user = HTCaasCLI.getId();
				}

				// The server, certificate and key are all required, and the user name is optional.
				if("".equals(myproxyServer) || "".equals(cert) || "".equals(key)){
					stdout.echo("htcaas-proxy-init -s {myproxy server address} (-l {user}) -c {certfile} -k {certkey}        Init a grid authentication.");
					return HTCaasCLI.getPath();
				}

				HTCaasCLI.getGrid().init(myproxyServer, user, cert, key);

			}
			else if("htcaas-proxy-info".equals(functionTxt)){

				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-proxy-info        Show grid certification information.");
					return HTCaasCLI.getPath();
				}

				// Proxy details are shown only after the proxy flag has been set.
				if(boolProxy){
					HTCaasCLI.getGrid().info();
				} else {
					stdout.echo("Grid has not been authenticated.");
				}
			}
			else if("htcaas-resource-info".equals(functionTxt)){
				if(cline.hasOption('h') || cline.hasOption("help")) {
					stdout.echo("htcaas-resource-info        Show htcaas resource information.");
					return HTCaasCLI.getPath();
				}

				// This shows the overall resource information first and then the resources used by
				// this user.
				this.monitoringClient.getResourceInfo();
				this.monitoringClient.getMyUsedResouceInfo();

			}
			else {
				logger.warn("Please enter the command correctly");
				stdout.echo("For help, please enter help");
			}

			// Every branch that does not return early ends its output with one blank line.
			System.out.println();


		} catch( ParseException exp) {
			// A ParseException, such as an unknown option or -m with no value, prints help for
			// every registered option instead of one command's usage.
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("java "+ HTCaasCLI.class.getName() + " [options]", this.opts);
			return HTCaasCLI.getPath();
		}
		return HTCaasCLI.getPath();
	}


	public JOBClient getJobClient(){
		return jobClient;
	}

	public UDClient getUDClient(){
		return udclient;
	}

	public MonitoringClient getMonitoringClient(){
		return monitoringClient;
	}

	public boolean isBoolcert() {
		return boolCert;
	}

	/**
	 * The flag is set from outside this class, and the submit, resubmit, remove and cert-info
	 * branches read it on later calls.
	 */
	public void setBoolcert(boolean boolcert) {
		this.boolCert = boolcert;
	}

	public boolean isBoolproxy() {
		return boolProxy;
	}

	/**
	 * The flag is set from outside this class, and the submit, resubmit, remove and proxy-info
	 * branches read it on later calls.
	 */
	public void setBoolproxy(boolean boolproxy) {
		this.boolProxy = boolproxy;
	}
}
