/*
 * Drives the job commands through PLSI sessions in one shared working directory. Results are
 * checked in the CLI output and also directly through MonitoringClient. Class setup submits one
 * three-subjob ENERGY job, and most tests only read it. submit blocks in await until no subjob is
 * waiting or running, so later status checks see final states. Each JSDL file gets a name built
 * from nanoTime, so files written by different tests don't overwrite one another.
 */
package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs submitted, followed, changed and read through the CLI, run by the stand-in.
 */
public class JobTest {
	/**
	 * Each subjob prints the Mean_Energy of its number and leaves out.txt.
	 */
	private static final String ENERGY = "n=$(basename $PWD); echo \"Mean_Energy = $n\"; echo \"result $n\" > out.txt";
	/**
	 * Subjob 2 fails, the others are done.
	 */
	private static final String SECOND_FAILS = "test $(basename $PWD) != 2";

	/**
	 * Holds the JSDL files that commands name by relative path.
	 */
	private static File dir;
	/**
	 * Metajob id of the ENERGY run. It is finished before any test starts.
	 */
	private static int energyJob;

	@BeforeClass
	public static void energyJob() throws Exception {
		Cli.standIn();
		dir = Cli.workDir();
		energyJob = submit(ENERGY, 3);
	}

	private static String jsdl(String script) throws Exception {
		String name = "job" + System.nanoTime() + ".jsdl";
		// The script becomes the argument after /bin/sh -c, so the subjob runs it through a shell.
		// It is inserted without escaping, so it must not contain < or &.
		Cli.write(new File(dir, name), "<jsdl:JobDefinition xmlns:jsdl=\"http://schemas.ggf.org/jsdl/2005/11/jsdl\""
				+ " xmlns:posix=\"http://schemas.ggf.org/jsdl/2005/11/jsdl-posix\"><jsdl:JobDescription><jsdl:Application>"
				+ "<posix:POSIXApplication><posix:Executable>/bin/sh</posix:Executable><posix:Argument>-c</posix:Argument>"
				+ "<posix:Argument>" + script + "</posix:Argument></posix:POSIXApplication>"
				+ "</jsdl:Application></jsdl:JobDescription></jsdl:JobDefinition>");
		return name;
	}

	/**
	 * Submits through the CLI and waits until no subjob waits or runs.
	 */
	private static int submit(String script, int count) throws Exception {
		// The whole submission is one CLI session, because Cli.plsi appends exit. -t sets the
		// subjob count: with count 3, subjobs 1 to 3 exist, as submitRunsEverySubjob checks.
		return await(submitted(Cli.plsi(dir, "htcaas-job-submit -f " + jsdl(script) + " -t " + count + "\n")));
	}

	/**
	 * @return the metajob id that the submission printed
	 */
	private static int submitted(String out) {
		// Takes the first id from text such as 'metaJob ID' is '12'. If there is no match, the
		// assertion fails and shows the whole output.
		Matcher m = Pattern.compile("'metaJob ID' is '(\\d+)'").matcher(out);
		assertTrue(out, m.find());
		return Integer.parseInt(m.group(1));
	}

	private static int await(int id) throws Exception {
		// Waits at most 60 seconds. On timeout it still returns the id, so a slow job shows up
		// later as a wrong status in the test's own assertion.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Map<String, Integer> progress = MonitoringClient.getClient().getMetaJobProgress(id);
			// A missing key is treated as no subjob in that state; for example, a map holding only
			// done=3 ends the wait.
			if (!progress.containsKey("waiting") && !progress.containsKey("running")) {
				break;
			}
			Thread.sleep(200);
		}
		return id;
	}

	private static String status(int metaJobId, int seq) {
		return MonitoringClient.getClient().getJobObject(metaJobId, seq).getStatus();
	}

	@Test
	public void submitRunsEverySubjob() throws Exception {
		for (int seq = 1; seq <= 3; seq++) {
			assertEquals("done", status(energyJob, seq));
		}
	}

	@Test
	public void submitRefusedWithoutAuthenticationOrJsdl() throws Exception {
		// alice has only a password login, so job submission is refused as a command error.
		String out = Cli.run(dir, "htcaas-job-submit -f " + jsdl("true") + "\nexit\n", "alice", "alicepw");
		assertTrue(out, out.contains(" ERROR: Command error"));
		out = Cli.plsi(dir, "htcaas-job-submit -f nosuch.jsdl\n");
		assertTrue(out, out.contains("nosuch.jsdl do not exist."));
		assertFalse(out, out.contains("successful"));
		// A non-ASCII script must still produce a metajob id, and submitted asserts that it does.
		submitted(Cli.plsi(dir, "htcaas-job-submit -f " + jsdl("echo 한글") + "\n"));
	}

	@Test
	public void statusInEveryForm() throws Exception {
		int mixed = submit(SECOND_FAILS, 3);
		// Six status forms run in one session: plain, -a, -li 1, -m for the ENERGY job, -st failed
		// for mixed, and a single subjob with -s 2.
		String out = Cli.plsi(dir, "htcaas-job-status\nhtcaas-job-status -a\nhtcaas-job-status -li 1\nhtcaas-job-status -m "
				+ energyJob + "\nhtcaas-job-status -m " + mixed + " -st failed\nhtcaas-job-status -m " + energyJob + " -s 2\n");
		// The fourth slash column reads 3 here and 2 for mixed, and the fifth reads 0 here and 1
		// for mixed. This matches three done subjobs against two done and one failed. The last
		// column is the total of 3.
		assertTrue(out, Pattern.compile("\n" + energyJob + "\\s+done\\s+/0\\s+/0\\s+/0\\s+/3\\s+/0\\s+/3").matcher(out).find());
		assertTrue(out, Pattern.compile("\n" + mixed + "\\s+failed\\s+/0\\s+/0\\s+/0\\s+/2\\s+/1\\s+/3").matcher(out).find());
		assertTrue(out, out.contains("Application:\tsh"));
		assertTrue(out, Pattern.compile("\n2\\s+\\|failed").matcher(out).find());
		// The failed filter may list only subjob 2. A done row for 1 or 3 would mean the filter
		// let it through.
		assertFalse(out, Pattern.compile("\n[13]\\s+\\|done").matcher(out).find());
		assertTrue(out, out.contains("SubJob ID:\t2"));
	}

	@Test
	public void cancelStopsRunningJob() throws Exception {
		// submitted is used instead of submit, so the test does not wait out the 300-second sleep.
		int id = submitted(Cli.plsi(dir, "htcaas-job-submit -f " + jsdl("sleep 300") + "\n"));
		// The second cancel uses an id assumed to be unused, which must produce the non-existent
		// message.
		String out = Cli.plsi(dir, "htcaas-job-cancel -m " + id + "\nhtcaas-job-cancel -m 999999\n");
		assertTrue(out, out.contains("SubJob 1 has been deleted."));
		assertTrue(out, out.contains("Is non-existent work."));
		assertEquals("canceled", status(id, 1));
	}

	@Test
	public void resubmitByStatusAndList() throws Exception {
		int mixed = submit(SECOND_FAILS, 3);
		// Only subjob 2 failed, so exactly one job is resubmitted by status.
		String out = Cli.plsi(dir, "htcaas-job-resubmit -m " + mixed + " -st failed\n");
		assertTrue(out, out.contains("1 failedjobs are resubmitted"));
		for (String list : new String[] { "1-3", "1,2,3" }) {
			// Each round first waits for the previous resubmission to end. Subjob 2 fails again
			// because its script rejects 2, so both list forms, 1-3 and 1,2,3, resubmit one subjob
			// and note that done ones are skipped.
			await(mixed);
			assertEquals("failed", status(mixed, 2));
			out = Cli.plsi(dir, "htcaas-job-resubmit -m " + mixed + " -li " + list + "\n");
			assertTrue(out, out.contains("1 jobs are resubmitted"));
			assertTrue(out, out.contains("Ref : 'done' SubJobs cannot be resubmitted"));
		}
		// Three bad inputs: a malformed list, a status other than failed, and a non-numeric id.
		// The last prints usage without any ERROR line.
		out = Cli.plsi(dir, "htcaas-job-resubmit -m " + mixed + " -li 1,x\nhtcaas-job-resubmit -m " + mixed
				+ " -st done\nhtcaas-job-resubmit -m x -st failed\n");
		assertTrue(out, out.contains("The format of the option(list) is wrong."));
		assertTrue(out, out.contains("Job status is wrong"));
		assertTrue(out, out.contains("htcaas-job-resubmit -m {metaJobId}") && !out.contains("ERROR"));
	}

	@Test
	public void removeOneThenAll() throws Exception {
		int removed = submit("true", 1);
		// The metajob was submitted by plsi1, so for otp1 it is reported as not existing. Its
		// owner can then remove it.
		String out = Cli.run(dir, "htcaas-job-remove -m " + removed + "\nexit\n", "otp1", "otp1pw", "246810");
		assertTrue(out, out.contains("MetaJob " + removed + " is not exist"));
		out = Cli.plsi(dir, "htcaas-job-remove -m " + removed + "\n");
		assertTrue(out, out.contains("MetaJob " + removed + " is removed"));

		// -a removes otp1's metajobs, including the one just submitted, after which status reports
		// that none is filed.
		out = Cli.run(dir, "htcaas-job-submit -f " + jsdl("true") + "\nhtcaas-job-remove -a\nhtcaas-job-status\nexit\n",
				"otp1", "otp1pw", "246810");
		assertTrue(out, out.contains(" is removed"));
		assertTrue(out, out.contains("No action is filed."));
	}

	@Test
	public void outputViewListsResultsApart() throws Exception {
		String out = Cli.plsi(dir, "htcaas-job-output-view -m " + energyJob + "\nhtcaas-job-output-view -m " + energyJob
				+ " -s 2\n");
		// Results are listed per subjob as seq_out.txt under the metajob's result folder in
		// plsi1's remote home, separated by tabs.
		String home = "/home/plsi1/" + energyJob + "/result/";
		assertTrue(out, out.contains(home + "1_out.txt\t" + home + "2_out.txt\t" + home + "3_out.txt"));
		assertTrue(out, out.contains("Job is completed, the number of 1."));
	}

	@Test
	public void outputGetDownloadsResultsApart() throws Exception {
		// A fresh directory keeps the downloads apart from other tests. Each subjob's out.txt
		// arrives as seq_out.txt; for example, subjob 2 gives 2_out.txt holding "result 2".
		File get = Cli.workDir();
		Cli.plsi(get, "htcaas-job-output-get -m " + energyJob + "\n");
		for (int seq = 1; seq <= 3; seq++) {
			assertEquals("result " + seq + "\n", Cli.read(new File(get, seq + "_out.txt")));
		}
		File sub = Cli.workDir();
		Cli.plsi(sub, "htcaas-job-output-get -m " + energyJob + " -s 3\n");
		assertTrue(new File(sub, "3_out.txt").exists());
		assertFalse(new File(sub, "1_out.txt").exists());
	}

	@Test
	public void logPrintsSubjobOutput() throws Exception {
		// The job has only three subjobs, so subjob 9 has no log path.
		String out = Cli.plsi(dir, "htcaas-job-log -m " + energyJob + " -s 2\nhtcaas-job-log -m " + energyJob + " -s 9\n");
		assertTrue(out, out.contains("Mean_Energy = 2"));
		assertTrue(out, out.contains("LogPath does not exist."));
	}

	@Test
	public void autodockStatusListsEnergyRange() throws Exception {
		File list = Cli.workDir();
		// ENERGY sets Mean_Energy to the subjob number. The range -lo 2 -hi 3 therefore matches
		// subjobs 2 and 3 (both ends included), and the list is written to Output_2_3.list.
		String out = Cli.plsi(list, "htcaas-job-status-autodock -m " + energyJob + " -lo 2 -hi 3\n");
		assertTrue(out, out.contains("Found 2"));
		String text = Cli.read(new File(list, "Output_2_3.list"));
		assertTrue(text, text.contains("/2_out.txt") && text.contains("/3_out.txt"));
		assertFalse(text, text.contains("/1_out.txt"));
	}

	@Test
	public void autodockOutputGetDownloadsEnergyRange() throws Exception {
		File get = Cli.workDir();
		// The range 1 to 1 downloads only subjob 1. The second command gives no range and must
		// print usage.
		String out = Cli.plsi(get, "htcaas-job-output-get-autodock -m " + energyJob + " -lo 1 -hi 1\n"
				+ "htcaas-job-output-get-autodock -m " + energyJob + "\n");
		assertEquals("result 1\n", Cli.read(new File(get, "1_out.txt")));
		assertFalse(new File(get, "2_out.txt").exists());
		assertTrue(out, out.contains("htcaas-job-output-get-autodock -m {metajobId}"));
	}

	@Test
	public void resourceInfoCountsRunningSubjob() throws Exception {
		int id = submitted(Cli.plsi(dir, "htcaas-job-submit -f " + jsdl("sleep 300") + "\n"));
		// Polls up to 300 times at 200 ms intervals, about 60 seconds, for the subjob to start
		// running.
		for (int i = 0; i < 300 && !"running".equals(status(id, 1)); i++) {
			Thread.sleep(200);
		}
		// The cancel runs in the same session, so the sleeping subjob does not keep running after
		// the test.
		String out = Cli.plsi(dir, "htcaas-resource-info\nhtcaas-job-cancel -m " + id + "\n");
		int cpus = Runtime.getRuntime().availableProcessors();
		assertTrue(out, out.contains("<LOCAL>") && out.contains("<PLSI>"));
		// SUM must read cpus - 1 and then cpus. For example, 8 available processors give 7 and
		// then 8, the difference being the one running subjob.
		assertTrue(out, Pattern.compile("SUM \\|\\s+" + (cpus - 1) + " \\|\\s+" + cpus + " ").matcher(out).find());
		assertTrue(out, out.contains("The assigned CPU is 1"));
	}
}
