package kr.re.kisti.htcaascli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.kisti.htc.standin.StandIn;

/**
 * Runs the CLI as a user does: its own process, started by HTCaasCLI.main in a working directory
 * that holds conf/HTCaaS_Client.conf, with the typed lines on its input, against the service
 * stand-in that this JVM publishes.
 */
class Cli {
	static void standIn() throws Exception {
		StandIn.start();
	}

	/**
	 * @return a new working directory with the client settings in conf/
	 */
	static File workDir() throws IOException {
		File dir = Files.createTempDirectory("htcaas").toFile();
		new File(dir, "conf").mkdir();
		Files.copy(new File("conf/HTCaaS_Client.conf").toPath(), new File(dir, "conf/HTCaaS_Client.conf").toPath());
		return dir;
	}

	static void copy(String from, File to) throws IOException {
		Files.copy(new File(from).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * @return a JVM with this classpath that runs the main class in dir, with dir/home as its home
	 */
	static ProcessBuilder java(File dir, Class<?> main, String... args) {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djline.terminal=jline.UnsupportedTerminal",
				"-Duser.home=" + new File(dir, "home").getPath(),
				"-cp", System.getProperty("java.class.path"),
				main.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
	}

	/**
	 * Runs the CLI as the PLSI user plsi1, certificate authenticated.
	 */
	static String plsi(File dir, String typed) throws Exception {
		return run(dir, typed + "exit\n", "plsi1", "plsi1pw", new File("stubs/plsi1.p12").getAbsolutePath(), "plsi1cert");
	}

	/**
	 * Types the lines, one per prompt, and returns all that the CLI printed. End them with exit
	 * (or a failing login): the CLI reads on past the end of its input.
	 */
	static String run(File dir, String typed, String... args) throws Exception {
		File out = new File(dir, "cli.out");
		Process process = java(dir, HTCaasCLI.class, args).redirectOutput(out).start();
		process.getOutputStream().write(typed.getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().close();
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		return read(out);
	}
}
