/*
 * Supplies Tab completion for the jline reader. With no space in the line it completes command
 * names from a fixed list. Otherwise the text after the last space is turned into an absolute
 * path, its directory is listed, and entries whose absolute path starts with it become candidates.
 * Constants.commandText carries the typed line prefix that every candidate is built on, and
 * matchFiles extends it when only one directory matches. Because candidates hold whole lines,
 * complete erases the typed buffer through HTCaasCLI's reader.
 */
package kr.re.kisti.htcaascli;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jline.Completor;

public class FileNameCompletorImpl implements Completor {

	@Override
	public int complete(String buffer, final int cursor, final List list) {
		String word = "";
		String line = "";
		if (buffer != null) {
			line = buffer;
		}

		List commands = new ArrayList();
		commands.add("help");
		commands.add("cd");
		commands.add("type");
		commands.add("cat");
		commands.add("dir");
		commands.add("ls");
		commands.add("cp");
		commands.add("mv");
		commands.add("pwd");
		commands.add("rm");
		commands.add("del");
		commands.add("exit");
		commands.add("htcaas-file-list");
		commands.add("htcaas-file-put");
		commands.add("htcaas-file-get");
		commands.add("htcaas-job-submit");
		commands.add("htcaas-job-resubmit");
		commands.add("htcaas-job-remove");
		commands.add("htcaas-job-status");
		commands.add("htcaas-job-status-autodock");
		commands.add("htcaas-job-cancel");
		commands.add("htcaas-job-output-view");
		commands.add("htcaas-job-output-get");
		commands.add("htcaas-job-output-get-autodock");
		commands.add("htcaas-job-log");
		commands.add("htcaas-cert-info");
		commands.add("htcaas-proxy-init");
		commands.add("htcaas-proxy-info");
		commands.add("htcaas-resource-info");
		commands.add("version");


		if ((buffer.lastIndexOf(" ") != -1)) {

			// commandText keeps everything up to and including the last space, so "cat src/Ma"
			// gives commandText "cat " and word "src/Ma".
			Constants.commandText = line.substring(0, buffer.lastIndexOf(" ") + 1);
			word = line.substring(Constants.commandText.length(), line.length());

			// An empty word lists the working directory itself, because the trailing separator
			// makes the word its own parent below.
			if ("".equals(word)) {
				// this is the CLI path
				word = System.getProperty("user.dir") + File.separator + word;
			} else if (word.startsWith("~" + File.separator)) {
				word = System.getProperty("user.home") + word.substring(1);
			} else if (word.startsWith("~")) {
				// A tilde not followed by a separator becomes the absolute path of the home
				// directory's parent.
				word = new File(System.getProperty("user.home")).getParentFile().getAbsolutePath();
			} else if (word.startsWith(File.separator)) {
				// absolute path is used as is; its directory part is kept in commandText
				Constants.commandText = Constants.commandText + word.substring(0, word.lastIndexOf(File.separator) + 1);
			} else if (word.length() >= 2 && (word.trim().charAt(1) == ':')) {
				File[] paths = File.listRoots();
				for (int i = 0; i < paths.length; i++) {
					String tempCommand = word.substring(0, 2);
					if (paths[i].toString().equals(tempCommand.toUpperCase() + "\\")) {
						if (word.trim().length() == 2) {
							word = paths[i].toString();
							Constants.commandText = Constants.commandText + word;
						} else if (!word.endsWith(File.separator)) {
							String[] tempPath = word.replace("\\", "/").split("/");
							Constants.commandText = Constants.commandText
									+ word.substring(0, word.lastIndexOf(File.separator)) + File.separator;
							word = new File(word.substring(0, word.lastIndexOf(File.separator))).getAbsolutePath()
									+ File.separator + tempPath[tempPath.length - 1];
						} else {
							Constants.commandText = Constants.commandText + word;
							word = new File(word.substring(0, word.length() - 1)).getAbsolutePath() + File.separator;
						}
						break;
					}
				}
			} else if (word.length() >= 2 && (word.trim().charAt(0) == '.' && word.trim().charAt(1) == '/')) {
				String temps = word;
				if ("Windows".equals(HTCaasCLI.getOsName())) {
					temps = word.replace("\\", "/");
				}
				String[] tempPath = temps.split("/");
				if (word.length() == 2) {
					Constants.commandText = Constants.commandText + "./";
				} else if (word.endsWith(File.separator)) {
					Constants.commandText = Constants.commandText + word;
				} else
					Constants.commandText = Constants.commandText
							+ word.substring(0, word.length() - tempPath[tempPath.length - 1].length());

				if (word.endsWith(File.separator)) {
					word = System.getProperty("user.dir") + File.separator + word.substring(2, word.length());
				} else {
					word = System.getProperty("user.dir") + File.separator + word.substring(2, word.length());
				}

			} else if (word.charAt(0) == '/') {
				String[] tempPath = word.split("/");
				Constants.commandText = Constants.commandText
						+ word.substring(0, word.length() - tempPath[tempPath.length - 1].length());

			} else {
				if (word.endsWith(File.separator)) {
					Constants.commandText = Constants.commandText + word;
					word = System.getProperty("user.dir") + File.separator + word;
				} else {
					String[] tempPath = word.replace("\\", "/").split("/");
					Constants.commandText = Constants.commandText
							+ word.substring(0, word.length() - tempPath[tempPath.length - 1].length());
					word = System.getProperty("user.dir") + File.separator + word;
				}
			}
			File file = new File(word);
			File parent;
			// A word ending in the separator is listed itself; otherwise its parent is listed, and
			// a missing parent gives no files.
			if (word.endsWith(File.separator)) {
				parent = file;
			} else {
				parent = file.getParentFile();
			}

			File[] files = (parent != null) ? parent.listFiles() : (new File[0]);
			int result = matchFiles(line, word, files, list);

			sortFileNames(list);
			try {
				// Erases the typed buffer, because the chosen candidate already holds the whole
				// line. Without a candidate the buffer stays.
				for (int i = 0; !list.isEmpty() && i < buffer.length(); i++) {
					HTCaasCLI.getReader().backspace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		} else {
			Constants.commandText = "";
			// The result of matchCommand is not used; command completion always reports position
			// 0.
			matchCommand(line, commands, list);
			sortFileNames(list);
			return 0;
		}

	}

	protected void sortFileNames(final List fileNames) {
		Collections.sort(fileNames);
	}

	protected void sortcommand(final List commandList) {
		Collections.sort(commandList);
	}

	/**
	 * Makes two passes: the first counts the matches and the second adds candidates. Several
	 * matches each get a trailing space. A single directory match gets a separator instead and is
	 * also appended to commandText, so the next Tab continues inside it. The return value is the
	 * position just past the last separator in buffer: "cat src/Ma" gives 8, and a buffer with no
	 * separator gives 0.
	 */
	public int matchFiles(final String buffer, final String trimmed, final File[] files, final List candidates) {
		if (files == null) {
			return -1;
		}

		int matches = 0;

		// first pass: just count the matches
		for (int i = 0; i < files.length; i++) {
			if (files[i].getAbsolutePath().startsWith(trimmed)) {
				matches++;
			}
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].getAbsolutePath().startsWith(trimmed)) {

				CharSequence name = files[i].getName()
						+ (((matches == 1 && files[i].isDirectory())) ? File.separator : " ");
				candidates.add(Constants.commandText + name);
				if (matches == 1 && files[i].isDirectory()) {
					Constants.commandText = Constants.commandText + name;
				}
			}
		}

		return buffer.lastIndexOf(File.separator) + File.separator.length();
	}

	/**
	 * With an empty buffer, all 30 commands match. A single match, such as "ver" giving "version",
	 * gets no trailing space. Several matches, such as "htcaas-job-s" giving submit, status and
	 * status-autodock, each get a trailing space. The return value is the buffer length.
	 */
	public int matchCommand(final String buffer, final List commandList, final List candidates) {
		if (commandList == null) {
			return -1;
		}

		int matches = 0;

		// first pass: just count the matches
		for (int i = 0; i < commandList.size(); i++) {
			if (commandList.get(i).toString().startsWith(buffer)) {
				matches++;
			}
		}

		for (int i = 0; i < commandList.size(); i++) {
			if (commandList.get(i).toString().startsWith(buffer)) {

				CharSequence name = commandList.get(i).toString()
						+ ((matches == 1) ? "" : " ");
				candidates.add(name.toString());
			}
		}
		return buffer.length();
	}
}
