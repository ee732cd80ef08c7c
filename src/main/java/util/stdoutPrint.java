package util;

/**
 * Prints the CLI's own output to the console, one line per call.
 */
public class stdoutPrint {
	public void echo(String msg) {
		System.out.println(msg);
	}
}
