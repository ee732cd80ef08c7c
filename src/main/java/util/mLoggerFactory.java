package util;

import org.slf4j.LoggerFactory;

/**
 * Hands out the CLI's shared logger and console printer.
 */
public class mLoggerFactory {
	private static final mLogger logger = new mLogger(LoggerFactory.getLogger("htcaas"));
	private static final stdoutPrint stdout = new stdoutPrint();

	public static mLogger getLogger() {
		return logger;
	}

	public static stdoutPrint getStdout() {
		return stdout;
	}
}
