/*
 * Tests proxy delegation for the grid user grid1. Each test writes a one-line JSDL, runs a
 * scripted CLI session and then checks which messages appear and in what order. Class setup starts
 * the service and the myproxy script, and the script must exit 0. Teardown kills the process whose
 * id the script left in target/myproxy/myproxy.pid.
 */
package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Proxy init and info, and job submission for a grid user: proxy delegation to Debian's
 * myproxy-server, started by stubs/myproxy/start.sh (which first stops one it started before).
 * Every run has a fresh home directory.
 */
public class GridProxyTest {
	/**
	 * Absolute paths are needed because every session runs in a new temporary working directory,
	 * where relative stub paths would not resolve.
	 */
	private static final String INIT = "htcaas-proxy-init -s localhost -c " + new File("stubs/myproxy/usercert.pem").getAbsolutePath()
			+ " -k " + new File("stubs/myproxy/userkey.pem").getAbsolutePath();

	@BeforeClass
	public static void servers() throws Exception {
		Cli.standIn();
		assertEquals(0, new ProcessBuilder("sh", "stubs/myproxy/start.sh").inheritIO().start().waitFor());
	}

	@AfterClass
	public static void stopMyProxy() throws Exception {
		new ProcessBuilder("sh", "-c", "kill $(cat target/myproxy/myproxy.pid)").start().waitFor();
	}

	private static String grid(File dir, String typed) throws Exception {
		Cli.write(new File(dir, "job.jsdl"), "<JobDefinition><POSIXApplication><Executable>true</Executable>"
				+ "</POSIXApplication></JobDefinition>");
		return Cli.run(dir, typed + "exit\n", "grid1", "grid1pw");
	}

	@Test
	public void proxyInitThenInfoLetsGridUserSubmit() throws Exception {
		// The first submit comes before any proxy exists, so it must be refused. grid1cert answers
		// the prompt that follows proxy-init, and grid1pw is typed for the prompt that follows
		// htcaas-proxy-info.
		String out = grid(Cli.workDir(), "htcaas-job-submit -f job.jsdl\n" + INIT + "\ngrid1cert\nhtcaas-proxy-info\ngrid1pw\n"
				+ "htcaas-job-submit -f job.jsdl\n");
		int refused = out.indexOf(" ERROR: Command error");
		int delegated = out.indexOf("Succesfully delegated a proxy to myproxy server");
		// The refusal must appear first and the delegation after it. A missing delegation message
		// (indexOf gives -1) fails the test, and so does a submit that succeeds before the proxy
		// exists.
		assertTrue(out, refused > 0 && delegated > refused);
		assertTrue(out, out.contains("owner: /O=HTCaaS stand-in/CN=grid1"));
		assertTrue(out, out.indexOf("The job submission is successful.") > delegated);
	}

	@Test
	public void wrongCertificatePasswordDelegatesNothing() throws Exception {
		String out = grid(Cli.workDir(), INIT + "\nwrong\nhtcaas-proxy-info\nhtcaas-job-submit -f job.jsdl\n");
		assertTrue(out, out.contains("Failed to delegate a proxy"));
		assertTrue(out, out.contains("Grid has not been authenticated."));
		assertTrue(out, out.contains(" ERROR: Command error"));
	}

	@Test
	public void missingKeyFileDelegatesNothing() throws Exception {
		// Only the key path changes, so the failure can come from the missing key file alone.
		String out = grid(Cli.workDir(), INIT.replace("userkey.pem", "nokey.pem") + "\ngrid1cert\n");
		assertTrue(out, out.contains("not exists certKeyFile!"));
		assertFalse(out, out.contains("Succesfully delegated"));
	}
}
