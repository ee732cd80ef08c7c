/*
 * Holds shared constants: user type codes, whose OTP forms are the PLSI and ALL codes prefixed
 * with "+", integer resource identifiers 1 to 8, the .globus path under the home directory, admin
 * account values, and the version string printed by the version command.
 */
package kr.re.kisti.htcaascli;

import java.io.File;

public class Constants {

	public static final String USER = "00";
	public static final String GRID_USER = "01";
	public static final String PLSI_USER = "10";
	public static final String ALL_USER = "11";
	public static final String OTP_PLSI_USER = "+" + PLSI_USER;
	public static final String OTP_ALL_USER = "+" + ALL_USER;

	public static final int LOCAL = 1;
	public static final int FRANASIA = 2;
	public static final int BIOMED = 3;
	public static final int PLSI = 4;
	public static final int _4TH = 5;
	public static final int AMAZON_EC2 = 6;
	public static final int RANDOM_ALL = 7;
	public static final int PBS = 8;

	public static final String GRID = System.getProperty("user.home") + File.separator + ".globus";

	public static final Character mask = '*';
	/**
	 * Mutable state written by FileNameCompletorImpl: the line prefix that each completion
	 * candidate is built on.
	 */
	public static String commandText = "";
	public static final String adminId = "htcaas";	// XXX. Hard-Coding
	public static final String adminPw = "CHANGE_ME";	// XXX. Hard-Coding
	public static final String version = "20141016";
}
