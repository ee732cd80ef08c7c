/*
 * Exercises the CLI's local shell commands in a logged-in alice session in a temporary directory.
 * Each command is judged by printed text, by the prompt or by the files it leaves. The last test
 * calls the tab completor directly in this JVM. Its reader has no input, and names resolve against
 * the test's own working directory, where pom.xml lies.
 */
package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jline.ConsoleReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local shell.
 */
public class ShellTest {
	@BeforeClass
	public static void standIn() throws Exception {
		Cli.standIn();
	}

	private static String shell(File dir, String typed) throws Exception {
		// exit is appended so every session ends.
		return Cli.run(dir, typed + "exit\n", "alice", "alicepw");
	}

	@Test
	public void helpPrintsHelpText() throws Exception {
		String out = shell(Cli.workDir(), "help\n");
		assertTrue(out, out.contains("htcaas-job-submit -f {file}"));
		assertTrue(out, out.contains("htcaas-proxy-init -s {myproxy server address}"));
	}

	@Test
	public void catPrintsFileAndWarnsOnMissingOne() throws Exception {
		File dir = Cli.workDir();
		Cli.write(new File(dir, "a.txt"), "hello cat");
		String out = shell(dir, "cat a.txt\ntype nosuch.txt\n");
		assertTrue(out, out.contains("hello cat"));
		// type behaves like cat. A missing file prints a hint, and the session continues.
		assertTrue(out, out.contains("Filename Please check again."));
	}

	@Test
	public void cdFormsChangeThePrompt() throws Exception {
		File dir = Cli.workDir();
		new File(dir, "d1/d2").mkdirs();
		new File(dir, "e1").mkdirs();
		// The CLI's user.home is dir/home, so cd ~ needs this folder to exist.
		new File(dir, "home").mkdirs();
		// The prompt shows the last path component. The sequence is d1, then d2, back to d1, then
		// e1, then the work dir. The missing ./nosuch/d2 leaves the prompt unchanged. Then come
		// d2, / and finally home.
		String out = shell(dir, "cd d1\ncd ./d2\ncd ..\ncd ../e1\ncd ..\ncd ./nosuch/d2\ncd ./d1/d2\ncd /\ncd ~\n");
		List<String> prompts = new ArrayList<String>();
		Matcher m = Pattern.compile("HTCaaS : (\\S+) >> ").matcher(out);
		while (m.find()) {
			prompts.add(m.group(1));
		}
		// The first prompt, before any cd, shows the working directory.
		assertEquals(out, Arrays.asList(dir.getName(), "d1", "d2", "d1", "e1", dir.getName(), dir.getName(), "d2", "/",
				"home"), prompts);
		assertTrue(out, out.contains("Is not a directory that exists.") && !out.contains("ERROR"));
	}

	@Test
	public void lsListsWorkingDirectory() throws Exception {
		File dir = Cli.workDir();
		Cli.write(new File(dir, "listed.txt"), "x");
		String out = shell(dir, "ls\n");
		assertTrue(out, out.contains("listed.txt\t"));
	}

	@Test
	public void cpAndMvCopyFilesAndTrees() throws Exception {
		File dir = Cli.workDir();
		Cli.write(new File(dir, "tree/sub/two.txt"), "two");
		Cli.write(new File(dir, "a.txt"), "a");
		// cp on a folder copies the whole tree. cp with one argument is rejected with "Check the
		// command.". After cd tree, ../b.txt resolves against the new current directory.
		String out = shell(dir, "cp tree copy\nmv a.txt b.txt\ncp b.txt\ncd tree\ncp ../b.txt c.txt\n");
		assertEquals("two", Cli.read(new File(dir, "copy/sub/two.txt")));
		assertEquals("a", Cli.read(new File(dir, "b.txt")));
		assertFalse(new File(dir, "a.txt").exists());
		assertEquals("a", Cli.read(new File(dir, "tree/c.txt")));
		assertTrue(out, out.contains("Check the command.") && !out.contains("ERROR"));
	}

	@Test
	public void pwdPrintsWorkingDirectory() throws Exception {
		File dir = Cli.workDir();
		new File(dir, "d1").mkdir();
		String out = shell(dir, "cd d1\npwd\n");
		assertTrue(out, out.contains(new File(dir, "d1").getPath()));
	}

	@Test
	public void rmDeletesFilesAndTrees() throws Exception {
		File dir = Cli.workDir();
		Cli.write(new File(dir, "tree/sub/two.txt"), "two");
		Cli.write(new File(dir, "a.txt"), "a");
		shell(dir, "rm tree\ndel a.txt\n");
		assertFalse(new File(dir, "tree").exists());
		assertFalse(new File(dir, "a.txt").exists());
	}

	@Test
	public void versionDriveChangeUnknownCommandAndExit() throws Exception {
		String out = shell(Cli.workDir(), "version\nC:\nfoo\n");
		assertTrue(out, out.contains("The HTCaaS CLI version is 20141016"));
		assertTrue(out, out.contains("You have entered a wrong."));
		assertTrue(out, out.contains("Check the command."));
		assertTrue(out, out.contains("HTCaaS CLI Close."));
	}

	@Test
	public void tabCompletesCommandsAndFileNames() throws Exception {
		// The completor works on the reader held by HTCaasCLI, so one with empty input and
		// discarded output is installed first.
		HTCaasCLI.setReader(new ConsoleReader(new ByteArrayInputStream(new byte[0]), new PrintWriter(new StringWriter())));
		FileNameCompletorImpl completor = new FileNameCompletorImpl();
		List<String> candidates = new ArrayList<String>();
		// Cursor 13 is the end of the line, and the single matching command is offered.
		completor.complete("htcaas-file-l", 13, candidates);
		assertEquals(Arrays.asList("htcaas-file-list"), candidates);

		candidates.clear();
		completor.complete("cat po", 6, candidates);
		// File names complete with a trailing space; for example, "po" gives "pom.xml ".
		assertEquals(Arrays.asList("cat pom.xml "), candidates);

		candidates.clear();
		String pom = new File("pom.xml").getAbsolutePath();
		// Cutting five characters leaves the absolute path ending in "po". Even with cursor 0, it
		// completes to the full path.
		completor.complete("cat " + pom.substring(0, pom.length() - 5), 0, candidates);
		assertEquals(Arrays.asList("cat " + pom + " "), candidates);

		// When nothing matches, the reader's buffer must stay exactly as typed.
		HTCaasCLI.getReader().putString("cat nosuch");
		completor.complete("cat nosuch", 10, new ArrayList<String>());
		assertEquals("cat nosuch", HTCaasCLI.getReader().getCursorBuffer().toString());
	}
}
