/*
 * Runs one PLSI session over HTTPS against a separate service process, not the one Cli.standIn
 * starts in this JVM. keystores.sh writes keystores into the temporary conf folder. The client
 * settings are then switched to SSL and a different port. The test waits for the server's ready
 * line, runs a file put, a list, a submit and a status, and kills the server in finally.
 */
package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.junit.Test;
import org.kisti.htc.standin.StandIn;

/**
 * With SSL.Authentication=true the three clients talk HTTPS, with the keystores that
 * stubs/ssl/keystores.sh made, to a stand-in of their own that asks for their certificate.
 */
public class SslTest {
	@Test
	public void loginFileListAndJobStatusOverHttps() throws Exception {
		File root = Cli.workDir();
		// The keystore script must exit 0; its output is kept in keystores.out in the working
		// directory.
		assertEquals(0, new ProcessBuilder("sh", new File("stubs/ssl/keystores.sh").getAbsolutePath(), "conf").directory(root)
				.redirectErrorStream(true).redirectOutput(new File(root, "keystores.out")).start().waitFor());
		File conf = new File(root, "conf/HTCaaS_Client.conf");
		// Turns SSL on and moves the client to the separate server's port. If either text were
		// absent, the file would stay unchanged and the client would reach the plain service.
		Cli.write(conf, Cli.read(conf).replace("SSL.Authentication=false", "SSL.Authentication=true").replace(":9005/", ":9006/"));
		new File(root, "stubs").mkdir();
		Cli.copy("stubs/standin.properties", new File(root, "stubs/standin.properties"));
		Process server = Cli.java(root, StandIn.class).start();
		try {
			BufferedReader started = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// Reads server output until the ready line appears. A null line means the process
			// ended first. The first pass only checks the empty initial value.
			for (String line = ""; !line.contains("stand-in is running"); line = started.readLine()) {
				assertTrue("the stand-in ended", line != null);
			}
			Cli.write(new File(root, "a.txt"), "over https");
			Cli.write(new File(root, "job.jsdl"), "<JobDefinition><POSIXApplication><Executable>true</Executable>"
					+ "</POSIXApplication></JobDefinition>");
			String out = Cli.plsi(root, "htcaas-file-put -l a.txt -r secure\nhtcaas-file-list /home/plsi1/secure\n"
					+ "htcaas-job-submit -f job.jsdl\nhtcaas-job-status\n");
			assertTrue(out, out.contains("Hello plsi1"));
			assertTrue(out, out.contains("File : \t\ta.txt"));
			// This separate process has had no other submission, so its first metajob id is
			// expected to be 1.
			assertTrue(out, out.contains("The job submission is successful. 'metaJob ID' is '1'."));
			assertTrue(out, Pattern.compile("\n1\\s+\\w+\\s+/").matcher(out).find());
		} finally {
			// The server is killed in finally, so a failed assertion leaves no server running.
			server.destroyForcibly();
		}
	}
}
