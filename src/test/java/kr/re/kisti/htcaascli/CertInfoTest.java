/*
 * Checks htcaas-cert-info in two sessions. A PLSI login, with the certificate path and password
 * given as arguments, must print the certificate's subject and expiry. A password-only login must
 * be refused.
 */
package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The registered PLSI certificate, after PLSI authentication only.
 */
public class CertInfoTest {
	@BeforeClass
	public static void standIn() throws Exception {
		Cli.standIn();
	}

	@Test
	public void certInfoShowsCertificateOfPlsiLogin() throws Exception {
		String out = Cli.run(Cli.workDir(), "htcaas-cert-info\nexit\n", "plsi1", "plsi1pw",
				new java.io.File("stubs/plsi1.p12").getAbsolutePath(), "plsi1cert");
		// The subject must match this exact distinguished name, so the p12 file has to carry it;
		// the expiry line is checked only for its label.
		assertTrue(out, out.contains("Subject    : CN=plsi1,OU=PLSI,O=HTCaaS stand-in"));
		assertTrue(out, out.contains("Not after  : "));
	}

	@Test
	public void certInfoRefusedWithoutPlsi() throws Exception {
		String out = Cli.run(Cli.workDir(), "htcaas-cert-info\nexit\n", "alice", "alicepw");
		assertTrue(out, out.contains("PLSI is not authenticated."));
	}
}
