package util;

import org.slf4j.Logger;

/**
 * The CLI's logger. Every level goes to the one slf4j backend (logback.xml): info, warn and error
 * are printed plainly on the console and debug stays hidden unless the configuration enables it.
 */
public class mLogger {
	private final Logger logger;

	mLogger(Logger logger) {
		this.logger = logger;
	}

	public void debug(String msg) {
		logger.debug(msg);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void warn(String msg) {
		logger.warn(msg);
	}

	public void error(String msg) {
		logger.error(msg);
	}

	/**
	 * slf4j has no fatal level; a fatal message is logged as an error.
	 */
	public void fatal(String msg) {
		logger.error(msg);
	}
}
