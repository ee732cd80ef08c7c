/*
 * Runs the shell-style commands typed at the CLI prompt against the local file system and returns
 * the path the CLI should show next. functionHTCaas picks a branch by the command word (help,
 * type/cat, cd, dir/ls, exit, cp/mv, pwd, rm/del, a drive letter, version). Most branches read or
 * change the path shared through HTCaasCLI.getPath/setPath and list or delete entries under the
 * user.dir system property. Some cd forms return a computed path directly instead of storing it.
 * fileShow does the listing and name matching for cd and dir, Copy does the copying for cp/mv, and
 * rm/del empties directories by calling functionHTCaas on itself.
 */
package kr.re.kisti.htcaascli;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddCommand {

	static final Logger logger = LoggerFactory.getLogger(AddCommand.class);
	/**
	 * Does the recursive copy for cp and for the copy step of mv.
	 */
	Copy copy = new Copy();

	/**
	 * command is the first word and path is the whole typed line, which must start with command
	 * followed by one separator character. The argument is cut out from just past that character,
	 * so command "cat" with path "cat notes.txt" gives fileName "notes.txt". Branches that return
	 * early hand back their own path; the rest fall through to return the current CLI path.
	 */
	public String functionHTCaas(String command, String path) {
		String fileName = "";
		// The trimmed lengths differ only when text follows the command word; a bare "ls" leaves
		// fileName empty.
		if (path.trim().length() != command.trim().length()) { // command has an argument
			fileName = path.substring(command.length() + 1, path.length()).trim();
		}
		if ("help".equals(command)) {
			String line = "";
			try {
				// help.txt is read from the classpath root; any failure while opening or reading
				// it is logged and nothing more is printed.
				InputStream fis = this.getClass().getResourceAsStream("/help.txt");
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				System.out.println();
				while ((line = br.readLine()) != null) {
					System.out.println(line);
				}
				br.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		} else if ("type".equals(command) || "cat".equals(command)) {
			File tempFile = new File(fileName);
			if (fileName.trim().length() != 0) {
				StringBuffer sb = new StringBuffer();
				BufferedReader bufferReader = null;
				// The name is first tried as given, which resolves against the process working
				// directory, and only then against the CLI path.
				if (tempFile.exists() && tempFile.isFile()) {
					if (tempFile.exists() && tempFile.isFile()) {
						try {
							bufferReader = new BufferedReader(new FileReader(tempFile));
							// The buffer is sized to the file length, and the loop appends until
							// read returns 0 or -1. An empty file gives a zero-length buffer, so
							// the first read returns 0 and only a blank line is printed.
							char[] buffer = new char[(int) tempFile.length()];
							int read;
							while ((read = bufferReader.read(buffer)) > 0) {
								sb.append(buffer, 0, read); // Merger in the end.
							}
							bufferReader.close();
						} catch (FileNotFoundException e) {
							logger.error(e.getMessage());
						} catch (IOException e) {
							logger.error(e.getMessage());
						}
						System.out.println("\n" + sb.toString());
					}
				} else {
					// Fallback: the name is taken relative to the CLI path; if it is not found
					// there either, only a warning is logged.
					tempFile = new File(HTCaasCLI.getPath() + File.separator + fileName);
					if (tempFile.exists() && tempFile.isFile()) {
						if (tempFile.exists() && tempFile.isFile()) {
							try {
								bufferReader = new BufferedReader(new FileReader(tempFile));
								char[] buffer = new char[(int) tempFile.length()];
								int read;
								while ((read = bufferReader.read(buffer)) > 0) {
									sb.append(buffer, 0, read); // Merger in the end.
								}
								bufferReader.close();
							} catch (FileNotFoundException e) {
								logger.error(e.getMessage());
							} catch (IOException e) {
								logger.error(e.getMessage());
							}
							System.out.println("\n" + sb.toString());
						}
					} else {
						logger.warn("Filename Please check again.");
					}
				}
			}
		} else if ("cd".equals(command)) {
			// Any argument starting with "~" jumps straight to the home directory, whatever
			// follows the tilde.
			if (fileName.startsWith("~")) { // when cd~
				return System.getProperty("user.home");
			}
			if (HTCaasCLI.getOsName().equals("Windows")) {
				String cdFilePath = "";
				String slashCount = "";
				if (fileName.trim().equals("..")) {
					// Backslashes are turned into slashes so one split works. "C:\a\b" gives
					// ["C:","a","b"], which the loop turns into "C:\a". "C:\a" gives two parts and
					// becomes "C:\".
					String[] filePath = HTCaasCLI.getPath().replace("\\", "/").split("/");
					if (filePath.length == 2) {
						cdFilePath = cdFilePath + filePath[0] + "\\";
					} else if (filePath.length > 2) {
						for (int a = 0; a < filePath.length - 2; a++) {
							cdFilePath = cdFilePath + filePath[a] + "\\";
						}
						cdFilePath = cdFilePath + filePath[filePath.length - 2];
					}
					HTCaasCLI.setPath(cdFilePath);
				} else if (fileName.trim().equals("/") || fileName.trim().equals("\\")) {
					// "/" or "\" goes to the drive root of the working directory, so "D:\work"
					// yields "D:\".
					fileName = System.getProperty("user.dir").replace("\\", "/");
					String[] fil = fileName.split("/");
					return fil[0] + "\\";
				} else if ((fileName.indexOf("\\") > 0 || fileName.indexOf("/") > 0)
						&& (fileName.indexOf(".") == 0 || fileName.indexOf("..") == 0)) {
					fileName = fileName.trim().replace("\\", "/");
					String[] fil = fileName.split("/");
					// For "./src/main" the inner parts build "<user.dir>\src\". After that
					// directory is confirmed, the last part is appended only if it names a
					// subdirectory there; otherwise the path stays at the parent with its trailing
					// separator.
					if (fil[0].equals(".")) {
						cdFilePath = System.getProperty("user.dir") + "\\";
						for (int a = 1; a < fil.length - 1; a++) {
							cdFilePath = cdFilePath + fil[a] + "\\";
						}
						// just relative path
						if (!new File(cdFilePath).isDirectory()) {
							logger.warn("Is not a directory that exists.");
							return HTCaasCLI.getPath();
						}
						for (File file : new File(cdFilePath).listFiles()) {
							if (fil[fil.length - 1].equals(file.getName())) {
								if (file.isDirectory()) {
									cdFilePath = cdFilePath + fil[fil.length - 1];
								}
							}
						}

						return cdFilePath;
					} else if (fil[0].equals("..")) {

						// The parent of the CLI path is the base here. With CLI path "C:\a\b",
						// "../c/d" builds "C:\a\c", checks that it exists, then appends "\d" if d
						// is a directory.
						String[] filePath = HTCaasCLI.getPath().replace("\\", "/").split("/");
						// A two-part CLI path such as "C:\a" has the drive root as its parent.
						if (filePath.length == 2) {
							cdFilePath = filePath[0] + "\\";
							for (int a = 1; a < fil.length - 1; a++) {
								cdFilePath = cdFilePath + fil[a] + "\\";
							}
							// just relative path
							if (!new File(cdFilePath).isDirectory()) {
								logger.warn("Is not a directory that exists.");
								return HTCaasCLI.getPath();
							}
							for (File file : new File(cdFilePath).listFiles()) {
								if (fil[fil.length - 1].equals(file.getName())) {
									if (file.isDirectory()) {
										cdFilePath = cdFilePath + fil[fil.length - 1];
									}
								}
							}
							return cdFilePath;
						} else if (filePath.length > 2) {
							for (int a = 0; a < filePath.length - 2; a++) {
								cdFilePath = cdFilePath + filePath[a] + "\\";
							}
							cdFilePath = cdFilePath + filePath[filePath.length - 2];
						}
						for (int a = 1; a < fil.length - 1; a++) {
							cdFilePath = cdFilePath + "\\" + fil[a];
						}
						// just relative path
						if (!new File(cdFilePath).isDirectory()) {
							logger.warn("Is not a directory that exists.");
							return HTCaasCLI.getPath();
						}
						for (File file : new File(cdFilePath).listFiles()) {
							if (fil[fil.length - 1].equals(file.getName())) {
								if (file.isDirectory()) {
									cdFilePath = cdFilePath + "\\" + fil[fil.length - 1];
								}
							}
						}
						return cdFilePath;

					}
				} else {
					// A plain name is matched against the entries by fileShow, which returns the
					// CLI path with the name appended on a match.
					HTCaasCLI.setPath(fileShow(fileName));
				}
			} else {
				String cdFilePath = "";
				if (fileName.trim().equals("..")) {
					// "/home/u" splits to ["","home","u"] and becomes "/home". "/home" splits to
					// two parts and falls to "/". "/" splits to an empty array and also falls to
					// "/".
					String[] filePath = HTCaasCLI.getPath().split("/");
					if (filePath.length == 1) {
						cdFilePath = cdFilePath + filePath[0];
					} else if (filePath.length > 2) {
						for (int a = 0; a < filePath.length - 2; a++) {
							cdFilePath = cdFilePath + filePath[a] + "/";
						}
						cdFilePath = cdFilePath + filePath[filePath.length - 2];
					} else {
						cdFilePath = "/";
					}
					HTCaasCLI.setPath(cdFilePath);
				} else if (fileName.trim().equals("/")) {
					return "/";
				} else if ((fileName.indexOf("/") > 0) && (fileName.indexOf(".") == 0 || fileName.indexOf("..") == 0)) {
					fileName = fileName.trim();
					String[] fil = fileName.split("/");
					if (fil[0].equals(".")) {
						cdFilePath = System.getProperty("user.dir") + "/";
						for (int a = 1; a < fil.length - 1; a++) {
							cdFilePath = cdFilePath + fil[a] + "/";
						}
						// just relative path
						if (!new File(cdFilePath).isDirectory()) {
							logger.warn("Is not a directory that exists.");
							return HTCaasCLI.getPath();
						}
						for (File file : new File(cdFilePath).listFiles()) {
							if (fil[fil.length - 1].equals(file.getName())) {
								if (file.isDirectory()) {
									cdFilePath = cdFilePath + fil[fil.length - 1];
								}
							}
						}

						return cdFilePath;
					} else if (fil[0].equals("..")) {
						String[] filePath = HTCaasCLI.getPath().split("/");
						if (filePath.length == 1) {
							cdFilePath = filePath[0];
						} else if (filePath.length > 2) {
							for (int a = 0; a < filePath.length - 2; a++) {
								cdFilePath = cdFilePath + filePath[a] + "/";
							}
							cdFilePath = cdFilePath + filePath[filePath.length - 2];
						}
						for (int a = 1; a < fil.length - 1; a++) {
							cdFilePath = cdFilePath + "/" + fil[a];
						}
						// just relative path
						if (!new File(cdFilePath).isDirectory()) {
							logger.warn("Is not a directory that exists.");
							return HTCaasCLI.getPath();
						}
						for (File file : new File(cdFilePath).listFiles()) {
							if (fil[fil.length - 1].equals(file.getName())) {
								if (file.isDirectory()) {
									cdFilePath = cdFilePath + "/" + fil[fil.length - 1];
								}
							}
						}
						return cdFilePath;

					}
				} else {
					HTCaasCLI.setPath(fileShow(fileName));
				}
			}

		} else if ("dir".equals(command) || "ls".equals(command)) {
			// fileShow with an empty name prints every entry of the working directory and returns
			// the CLI path unchanged.
			HTCaasCLI.setPath(fileShow(""));
		} else if (command.equals("exit")) {
			logger.info("HTCaaS CLI Close.");
			// Ends the whole JVM, not just this command.
			System.exit(0);
		} else if ("cp".equals(command) || "mv".equals(command)) {
			// Expects exactly "source target" separated by one space, both relative to the CLI path
			// unless absolute. mv removes the source once it is copied.
			String[] paths = fileName.split(" ");
			if (paths.length < 2) {
				logger.warn("Check the command.");
				return HTCaasCLI.getPath();
			}
			// Both names are resolved against the working directory; an absolute name replaces
			// that base under Path.resolve.
			File srcFolder = Paths.get(System.getProperty("user.dir")).resolve(paths[0]).toFile();
			File destFolder = Paths.get(System.getProperty("user.dir")).resolve(paths[1]).toFile();
			try {
				copy.copyDirectory(srcFolder, destFolder);
				if ("mv".equals(command)) {
					// The source is removed through the rm branch, so it is located relative to
					// the working directory again.
					functionHTCaas("rm", "rm " + paths[0]);
				}
			} catch (IOException e) {
				logger.error("Noticed the error when copying files.");
			}

		} else if ("pwd".equals(command)) {
			logger.info(System.getProperty("user.dir"));
		} else if ("rm".equals(command) || "del".equals(command)) {
			// The target is always taken relative to the working directory, not the CLI path.
			File file;
			if (HTCaasCLI.getOsName().equals("Windows")) {
				file = new File(System.getProperty("user.dir") + "\\" + fileName);
			} else {
				file = new File(System.getProperty("user.dir") + "/" + fileName);
			}
			// Plain files are deleted directly. A subdirectory is emptied by a recursive rm on
			// "fileName/child" and then deleted. The directory itself goes last, because
			// File.delete only removes empty directories.
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				try {
					if (children.length > 0) {
						for (int i = 0; i < children.length; i++) {
							if (children[i].isFile()) {
								children[i].delete();
							} else {
								if (HTCaasCLI.getOsName().equals("Windows")) {
									functionHTCaas("rm", "rm " + fileName + "\\" + children[i].getName());
								} else {
									functionHTCaas("rm", "rm " + fileName + "/" + children[i].getName());
								}
								children[i].delete();
							}
						}
					}
					file.delete();
				} catch (Exception e) {
					// Any failure while deleting prints the exception and stops the process with
					// status -1.
					System.err.println(e);
					System.exit(-1);
				}
			} else {
				file.delete();
			}
		} else if (command.trim().length() == 2 && command.trim().charAt(1) == ':') {
			if (HTCaasCLI.getOsName().equals("Windows")) {
				File[] paths = File.listRoots(); // c:\,d:\ etc.
				for (int i = 0; i < paths.length; i++) {
					if (paths[i].toString().equals(command.toUpperCase() + "\\")) {
						HTCaasCLI.setPath(paths[i].toString());
						return HTCaasCLI.getPath();
					}
				}
				logger.warn("The system can not find the drive specified. Check the please.");
			} else {
				logger.warn("You have entered a wrong.");
			}

		} else if ("".equals(path)) {
			return HTCaasCLI.getPath();
		} else if ("version".equals(path)) {
			logger.info("The HTCaaS CLI version is " + Constants.version);
		} else {
			logger.warn("Check the command.");
			logger.info("Please enter Help to view help.");
		}
		// Every branch that reaches here prints a blank line and returns the path as it now stands
		// in HTCaasCLI.
		System.out.println();
		return HTCaasCLI.getPath();
	}

	/**
	 * Lists the working directory, not the CLI path. An empty name prints all entry names
	 * tab-separated. A name equal to an entry is appended to the CLI path with the OS separator. A
	 * name containing a dot never matches. printFlag counts the entries that did not match, so a
	 * count equal to the entry total means nothing matched.
	 */
	public String fileShow(String name) {
		File file = new File(System.getProperty("user.dir")); // java 코드 실행 path
		File[] listFiles = file.listFiles();
		int printFlag = 0;
		String path = HTCaasCLI.getPath();
		for (File entry : listFiles) {
			if ("".equals(name)) {
				printFlag++;
				System.out.print(entry.getName() + "\t");
			} else if (name.indexOf(".") > -1) { // names with a dot are not treated as directories
				printFlag++;
			} else if (name.equals(entry.getName())) {
				if (HTCaasCLI.getOsName().equals("Windows")) {

					String[] tempPath = path.replace("\\", "/").split("/");
					if (tempPath.length == 2 && tempPath[1].length() == 1) {
						path = path + "\\" + name;
					} else {
						path = path + "\\" + name;
					}
				} else {
					// When the CLI path is just "/", the result is "/src" rather than "//src".
					if (path.length() == 1) {
						path = "/" + name;
					} else {
						path = path + "/" + name;
					}
				}
			} else if (!name.equals(entry.getName())) {
				printFlag++;
			}
		}
		System.out.println();
		// For example, with 3 entries and "src" matching one, printFlag is 2 and no warning is
		// logged. An empty directory gives 0 == 0, so any non-empty name warns.
		if (!"".equals(name) && printFlag == listFiles.length) {
			logger.warn("Is not a directory that exists.");
		}
		return path;
	}

}
