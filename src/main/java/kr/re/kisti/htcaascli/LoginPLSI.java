package kr.re.kisti.htcaascli;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.UUID;

import org.kisti.htc.dbmanager.beans.User;

import util.mLogger;
import util.mLoggerFactory;
import util.stdoutPrint;

/**
 * HTCaaS login: the password for every user, then the PLSI certificate or OTP by user type.
 */
public class LoginPLSI {
	final static mLogger logger = mLoggerFactory.getLogger();
	final static stdoutPrint stdout = mLoggerFactory.getStdout();

	/**
	 * The PLSI certificate that the last certificate login opened
	 */
	private X509Certificate certificate = null;

	/**
	 * @param id login user id
	 * @return the user type code (see Constants), or "" for an unknown user
	 */
	public String userCheck(String id) {
		User user = MonitoringClient.getClient().getUserInfo(id);
		if (user == null || user.getUserType() == null) {
			return "";
		}
		return user.getUserType();
	}

	/**
	 * Checks the password with a user data manager login, then the PLSI certificate (10, 11) or the
	 * OTP (+10, +11). A PLSI success sets the certificate flag of the command.
	 * @return whether the user may use HTCaaS
	 */
	public boolean HTCaasLogin(String id, String pass, String cert, String certPw, String otpPw, String userCheck) {
		UDClient udclient = HTCaasCLI.getCommand().getUDClient();
		UUID uuid = udclient.UDClientFTPLogin(id, pass);
		if (uuid == null) {
			logger.error("The id or the password is wrong.");
			return false;
		}
		udclient.UDClientFTPLogout(uuid);

		if (Constants.PLSI_USER.equals(userCheck) || Constants.ALL_USER.equals(userCheck)) {
			try {
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				keyStore.load(new FileInputStream(cert), certPw.toCharArray());
				Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements() && certificate == null) {
					certificate = (X509Certificate) keyStore.getCertificate(aliases.nextElement());
				}
			} catch (Exception e) {
				logger.error("The PLSI certificate cannot be opened: " + e.getMessage());
				return false;
			}
			if (certificate == null) {
				logger.error("The PLSI certificate file holds no certificate.");
				return false;
			}
			HTCaasCLI.getCommand().setBoolcert(true);
		} else if (Constants.OTP_PLSI_USER.equals(userCheck) || Constants.OTP_ALL_USER.equals(userCheck)) {
			if (!MonitoringClient.getClient().checkOTP(id, otpPw)) {
				logger.error("The OTP password is wrong.");
				return false;
			}
			HTCaasCLI.getCommand().setBoolcert(true);
		}
		return true;
	}

	/**
	 * Prints the registered PLSI certificate.
	 */
	public void getCertsInfo() {
		if (certificate == null) {
			stdout.echo("No certificate is registered.");
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		stdout.echo("Subject    : " + certificate.getSubjectX500Principal().getName());
		stdout.echo("Issuer     : " + certificate.getIssuerX500Principal().getName());
		stdout.echo("Serial     : " + certificate.getSerialNumber().toString(16));
		stdout.echo("Not before : " + format.format(certificate.getNotBefore()));
		stdout.echo("Not after  : " + format.format(certificate.getNotAfter()));
	}
}
