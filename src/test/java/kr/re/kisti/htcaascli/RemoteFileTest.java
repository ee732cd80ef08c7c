/*
 * Moves files between a temporary working directory and alice's remote home through the CLI, then
 * checks the printed text and the local copies. Each remote folder name gets a nanoTime suffix, so
 * a run does not reuse a folder left behind on the service. The executable test reads the uploaded
 * file under target/remote, where the in-JVM service keeps the remote homes.
 */
package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Files to and from the service.
 */
public class RemoteFileTest {
	@BeforeClass
	public static void standIn() throws Exception {
		Cli.standIn();
	}

	private static String remote(String name) {
		// The suffix differs between calls, so remote folders made by earlier runs or tests are
		// not reused.
		return name + System.nanoTime();
	}

	@Test
	public void putFileThenListAndGetIt() throws Exception {
		File dir = Cli.workDir();
		String folder = remote("data");
		Cli.write(new File(dir, "a.txt"), "remote a");
		// The file is fetched twice: once by its absolute /home/alice path and once by a path
		// relative to the remote home. Each copy lands inside its -l folder, as got/a.txt and
		// got2/a.txt.
		String out = Cli.run(dir, "htcaas-file-put -l a.txt -r " + folder + "\nhtcaas-file-list\nhtcaas-file-list /home/alice/"
				+ folder + "\nhtcaas-file-get -r /home/alice/" + folder + "/a.txt -l got\nhtcaas-file-get -r " + folder
				+ "/a.txt -l got2\nexit\n", "alice", "alicepw");
		assertTrue(out, out.contains("File upload success."));
		assertTrue(out, out.contains("[/home/alice]"));
		assertTrue(out, out.contains("Directory : \t" + folder));
		assertTrue(out, out.contains("File : \t\ta.txt"));
		assertTrue(out, out.contains("Download was successful."));
		assertEquals("remote a", Cli.read(new File(dir, "got/a.txt")));
		assertEquals("remote a", Cli.read(new File(dir, "got2/a.txt")));
	}

	@Test
	public void putAndGetFolderTree() throws Exception {
		File dir = Cli.workDir();
		String folder = remote("trees");
		Cli.write(new File(dir, "tree/one.txt"), "one");
		Cli.write(new File(dir, "tree/sub/two.txt"), "two");
		// A folder put keeps its tree, so tree/sub/two.txt comes back as back/sub/two.txt under
		// the -l folder.
		Cli.run(dir, "htcaas-file-put -l tree -r " + folder + "\nhtcaas-file-get -r /home/alice/" + folder
				+ "/tree -l back\nexit\n", "alice", "alicepw");
		assertEquals("one", Cli.read(new File(dir, "back/one.txt")));
		assertEquals("two", Cli.read(new File(dir, "back/sub/two.txt")));
	}

	@Test
	public void putExecutableMarksRemoteFile() throws Exception {
		File dir = Cli.workDir();
		String folder = remote("bin");
		Cli.write(new File(dir, "scripts/run.sh"), "echo run");
		Cli.run(dir, "htcaas-file-put -x -l scripts/run.sh -r " + folder + "\nexit\n", "alice", "alicepw");
		// -x must leave the remote copy executable; only the file name, run.sh, is kept under the
		// remote folder.
		assertTrue(new File("target/remote/home/alice/" + folder + "/run.sh").canExecute());
	}

	@Test
	public void missingOptionsPrintUsage() throws Exception {
		File dir = Cli.workDir();
		Cli.write(new File(dir, "a.txt"), "a");
		// Each command either lacks a required option or asks for help, so usage text is printed
		// and nothing is uploaded.
		String out = Cli.run(dir, "htcaas-file-put -l a.txt\nhtcaas-file-get -r a.txt\nhtcaas-file-list -h\nexit\n",
				"alice", "alicepw");
		assertTrue(out, out.contains("htcaas-file-put -x(executable mode in widnows) -l {localPath||localFile} -r {remotePath}"));
		assertTrue(out, out.contains("The-r option and the-l option is to come behind the argument."));
		assertTrue(out, out.contains("htcaas-file-list ({remotePath})"));
		assertFalse(out, out.contains("File upload success."));
	}
}
