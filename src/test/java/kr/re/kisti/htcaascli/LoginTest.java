/*
 * Starts full CLI processes for the four user types: alice with a password only, grid1 as a grid
 * user, plsi1 with a certificate and otp1 with an OTP. Login data is given either as arguments or
 * typed at prompts. A successful login prints Hello and the id. The failure tests require "System
 * exit" and no Hello, and where a certificate could be stored, no conf/cert.inf.
 */
package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login, four ways, by user type.
 */
public class LoginTest {
	@BeforeClass
	public static void standIn() throws Exception {
		Cli.standIn();
	}

	@Test
	public void promptedLoginShowsVersionsAndNotice() throws Exception {
		// With no arguments, the id and password are read from input before exit.
		String out = Cli.run(Cli.workDir(), "alice\nalicepw\nexit\n");
		assertTrue(out, out.contains("Hello alice"));
		assertTrue(out, out.contains("The current version : 20141016"));
		assertTrue(out, out.contains("The last version : 20141016"));
		assertTrue(out, out.contains("Welcome to the HTCaaS service stand-in"));
		assertFalse(out, out.contains("WARNNING"));
	}

	@Test
	public void gridUserLogsInWithPasswordOnly() throws Exception {
		String out = Cli.run(Cli.workDir(), "exit\n", "grid1", "grid1pw");
		assertTrue(out, out.contains("You are the Grid User"));
		assertTrue(out, out.contains("Hello grid1"));
	}

	@Test
	public void otpUserLogsInWithOtpArgument() throws Exception {
		String out = Cli.run(Cli.workDir(), "exit\n", "otp1", "otp1pw", "246810");
		assertTrue(out, out.contains("Hello otp1"));
	}

	@Test
	public void otpUserIsPromptedForOtp() throws Exception {
		// Without a third argument, otp1 is prompted, and 246810 is typed as the OTP.
		String out = Cli.run(Cli.workDir(), "246810\nexit\n", "otp1", "otp1pw");
		assertTrue(out, out.contains("OTP password : "));
		assertTrue(out, out.contains("Hello otp1"));
	}

	@Test
	public void plsiCertificateIsStoredAndTakenFromCertInf() throws Exception {
		File dir = Cli.workDir();
		Cli.copy("stubs/plsi1.p12", new File(dir, "plsi1.p12"));
		// The relative certificate path resolves against the working directory. After success it
		// is recorded in conf/cert.inf as Cert.Address.
		String out = Cli.run(dir, "exit\n", "plsi1", "plsi1pw", "plsi1.p12", "plsi1cert");
		assertTrue(out, out.contains("Hello plsi1"));
		assertTrue(Cli.read(new File(dir, "conf/cert.inf")).contains("Cert.Address=plsi1.p12"));

		// The second login gives no certificate. It is taken from cert.inf, so no "cert : " prompt
		// may appear.
		out = Cli.run(dir, "exit\n", "plsi1", "plsi1pw");
		assertFalse(out, out.contains("cert : "));
		assertTrue(out, out.contains("Hello plsi1"));
	}

	@Test
	public void plsiUserIsPromptedForCertificate() throws Exception {
		String out = Cli.run(Cli.workDir(), new File("stubs/plsi1.p12").getAbsolutePath() + "\nplsi1cert\nexit\n",
				"plsi1", "plsi1pw");
		assertTrue(out, out.contains("cert : "));
		assertTrue(out, out.contains("Hello plsi1"));
	}

	@Test
	public void wrongPasswordEndsForEveryUserType() throws Exception {
		// Each pair is a user id and the lines that user would type next. plsi1 and otp1 get
		// answers for their certificate or OTP, so only the password can cause the failure.
		String[][] logins = { { "alice", "" }, { "grid1", "" }, { "plsi1", "plsi1.p12\nplsi1cert\n" },
				{ "otp1", "246810\n" } };
		for (String[] login : logins) {
			File dir = Cli.workDir();
			Cli.copy("stubs/plsi1.p12", new File(dir, "plsi1.p12"));
			// The password is checked before the certificate or OTP, so nothing is stored. No exit
			// line is needed because the failed login ends the process.
			String out = Cli.run(dir, login[1], login[0], "wrong");
			assertTrue(out, out.contains("The id or the password is wrong."));
			assertTrue(out, out.contains("System exit"));
			assertFalse(out, out.contains("Hello"));
			assertFalse(new File(dir, "conf/cert.inf").exists());
		}
	}

	@Test
	public void wrongCertificatePasswordEnds() throws Exception {
		File dir = Cli.workDir();
		Cli.copy("stubs/plsi1.p12", new File(dir, "plsi1.p12"));
		// The input is empty, so the process must end by itself after the certificate fails to
		// open.
		String out = Cli.run(dir, "", "plsi1", "plsi1pw", "plsi1.p12", "wrong");
		assertTrue(out, out.contains("The PLSI certificate cannot be opened"));
		assertTrue(out, out.contains("System exit"));
		assertFalse(new File(dir, "conf/cert.inf").exists());
	}

	@Test
	public void wrongOtpEnds() throws Exception {
		String out = Cli.run(Cli.workDir(), "", "otp1", "otp1pw", "111111");
		assertTrue(out, out.contains("The OTP password is wrong."));
		assertTrue(out, out.contains("System exit"));
		assertFalse(out, out.contains("Hello"));
		// A wrong password with an extra third argument must still not log alice in.
		out = Cli.run(Cli.workDir(), "exit\n", "alice", "wrong", "secret");
		assertFalse(out, out.contains("Hello"));
	}
}
