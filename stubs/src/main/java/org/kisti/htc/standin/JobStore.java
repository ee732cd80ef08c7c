/*
 * Stand-in (stubs/): the job store that the HTCaaS job manager and monitoring services share. One
 * background worker runs each subjob on this machine as a process in its own folder
 * /home/<id>/<metaJobId>/<seq>/ of the file store: waiting, running, then done (exit 0) or failed.
 * Its log (stdout and stderr) goes to /home/htcaas/job/<yyyy_MM_dd>/job.<jobId>.log; the files it
 * left are its results, collected as /home/<id>/<metaJobId>/result/<seq>_<name> so that the
 * results of several subjobs keep apart.
 */
package org.kisti.htc.standin;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class JobStore {
	static final String WAITING = "waiting";
	static final String RUNNING = "running";
	static final String DONE = "done";
	static final String FAILED = "failed";
	static final String CANCELED = "canceled";

	static class Meta {
		int id;
		String user;
		String jsdl;
		List<String> command = new ArrayList<String>();
		String output;
		String error;
		Date start = new Date();
		Date update = start;
		List<Sub> subs = new ArrayList<Sub>();
	}

	static class Sub {
		Meta meta;
		int id;
		int seq;
		String status = WAITING;
		Date start;
		Date update;
		String log;
		Process process;
		List<String> results = new ArrayList<String>();
	}

	private final Map<Integer, Meta> metas = new LinkedHashMap<Integer, Meta>();
	private final Map<Integer, Sub> subs = new HashMap<Integer, Sub>();
	private final BlockingQueue<Sub> queue = new LinkedBlockingQueue<Sub>();
	private int lastMetaId = 0;
	private int lastJobId = 0;

	JobStore() {
		Thread worker = new Thread(this::work, "subjob worker");
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * @return {1: metajob id}, or {0: why} for an unknown user or a JSDL without an executable
	 */
	synchronized Map<Integer, String> submit(String user, String jsdl, int count) {
		Map<Integer, String> answer = new HashMap<Integer, String>();
		if (StandIn.user(user) == null) {
			answer.put(0, "unknown user " + user);
			return answer;
		}
		Meta meta = new Meta();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(jsdl)));
			meta.command.addAll(texts(doc, "Executable"));
			meta.command.addAll(texts(doc, "Argument"));
			meta.output = first(doc, "Output");
			meta.error = first(doc, "Error");
		} catch (Exception e) {
			meta.command.clear();
		}
		if (meta.command.isEmpty() || meta.command.get(0).isEmpty()) {
			answer.put(0, "failed to get file list. fault directory");
			return answer;
		}
		meta.id = ++lastMetaId;
		meta.user = user;
		meta.jsdl = jsdl;
		for (int seq = 1; seq <= Math.max(count, 1); seq++) {
			Sub sub = new Sub();
			sub.meta = meta;
			sub.id = ++lastJobId;
			sub.seq = seq;
			meta.subs.add(sub);
			subs.put(sub.id, sub);
			queue.add(sub);
		}
		metas.put(meta.id, meta);
		answer.put(1, String.valueOf(meta.id));
		return answer;
	}

	/**
	 * @return the trimmed texts of the elements with this local name, in any namespace
	 */
	private static List<String> texts(Document doc, String localName) {
		List<String> texts = new ArrayList<String>();
		NodeList nodes = doc.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent().trim());
		}
		return texts;
	}

	/**
	 * @return the first of those texts, or null
	 */
	private static String first(Document doc, String localName) {
		List<String> texts = texts(doc, localName);
		return texts.isEmpty() ? null : texts.get(0);
	}

	private void work() {
		while (true) {
			try {
				run(queue.take());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void run(Sub sub) throws InterruptedException {
		Meta meta = sub.meta;
		File dir = StandIn.storeFile("/home/" + meta.user + "/" + meta.id + "/" + sub.seq);
		File out;
		File err;
		synchronized (this) {
			if (!WAITING.equals(sub.status) || !metas.containsKey(meta.id)) {
				return;
			}
			delete(dir);
			dir.mkdirs();
			sub.status = RUNNING;
			sub.start = touch(sub);
			sub.results.clear();
			sub.log = "/home/htcaas/job/" + new SimpleDateFormat("yyyy_MM_dd").format(sub.start) + "/job." + sub.id
					+ ".log";
			File log = StandIn.storeFile(sub.log);
			log.getParentFile().mkdirs();
			out = meta.output != null ? new File(dir, meta.output) : new File(log.getPath() + ".out");
			err = meta.error != null ? new File(dir, meta.error) : new File(log.getPath() + ".err");
			List<String> command = new ArrayList<String>();
			for (String word : meta.command) {
				// the user's remote files run from the store
				command.add(word.startsWith("/home/") ? StandIn.storeFile(word).getPath() : word);
			}
			try {
				sub.process = new ProcessBuilder(command).directory(dir).redirectOutput(out).redirectError(err).start();
			} catch (IOException e) {
				write(log, e.getMessage() + "\n");
				sub.status = FAILED;
				touch(sub);
				return;
			}
		}
		int exit = sub.process.waitFor();
		synchronized (this) {
			File log = StandIn.storeFile(sub.log);
			write(log, read(out) + read(err));
			if (meta.output == null) {
				out.delete();
			}
			if (meta.error == null) {
				err.delete();
			}
			if (RUNNING.equals(sub.status)) {
				sub.status = exit == 0 ? DONE : FAILED;
			}
			if (DONE.equals(sub.status)) {
				collect(sub, dir);
			}
			sub.process = null;
			touch(sub);
		}
	}

	private void collect(Sub sub, File dir) {
		String folder = "/home/" + sub.meta.user + "/" + sub.meta.id + "/result/";
		StandIn.storeFile(folder).mkdirs();
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				String result = folder + sub.seq + "_" + file.getName();
				try {
					Files.copy(file.toPath(), StandIn.storeFile(result).toPath(), StandardCopyOption.REPLACE_EXISTING);
					sub.results.add(result);
				} catch (IOException e) {
					// a result that cannot be copied is left out
				}
			}
		}
	}

	private static Date touch(Sub sub) {
		sub.update = new Date();
		sub.meta.update = sub.update;
		return sub.update;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	private static void write(File file, String text) {
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// the log is then missing
		}
	}

	/**
	 * @return the user's metajob, or null
	 */
	synchronized Meta meta(String user, int metaJobId) {
		Meta meta = metas.get(metaJobId);
		return meta != null && (user == null || meta.user.equals(user)) ? meta : null;
	}

	synchronized List<Meta> metas(String user) {
		List<Meta> list = new ArrayList<Meta>();
		for (Meta meta : metas.values()) {
			if (meta.user.equals(user)) {
				list.add(meta);
			}
		}
		return list;
	}

	/**
	 * @return the subjob by its job id, or null
	 */
	synchronized Sub sub(int jobId) {
		return subs.get(jobId);
	}

	/**
	 * @return the subjob by its metajob and number, or null
	 */
	synchronized Sub sub(int metaJobId, int seq) {
		Meta meta = metas.get(metaJobId);
		return meta == null || seq < 1 || seq > meta.subs.size() ? null : meta.subs.get(seq - 1);
	}

	/**
	 * Stops the waiting and running subjobs of the metajob.
	 * @return how many were canceled, or -1 for no such metajob of the user
	 */
	synchronized int cancel(String user, int metaJobId) {
		Meta meta = meta(user, metaJobId);
		if (meta == null) {
			return -1;
		}
		int count = 0;
		for (Sub sub : meta.subs) {
			if (WAITING.equals(sub.status) || RUNNING.equals(sub.status)) {
				sub.status = CANCELED;
				if (sub.process != null) {
					sub.process.destroyForcibly();
				}
				touch(sub);
				count++;
			}
		}
		return count;
	}

	synchronized boolean remove(String user, int metaJobId) {
		if (cancel(user, metaJobId) < 0) {
			return false;
		}
		for (Sub sub : metas.remove(metaJobId).subs) {
			subs.remove(sub.id);
		}
		return true;
	}

	/**
	 * Puts the chosen subjobs that are waiting, failed or canceled back to waiting.
	 * @return how many
	 */
	synchronized int resubmit(String user, int metaJobId, Collection<Integer> seqs, String status) {
		Meta meta = meta(user, metaJobId);
		int count = 0;
		for (Sub sub : meta == null ? new ArrayList<Sub>() : meta.subs) {
			boolean chosen = seqs != null ? seqs.contains(sub.seq) : sub.status.equals(status);
			if (chosen && (WAITING.equals(sub.status) || FAILED.equals(sub.status) || CANCELED.equals(sub.status))) {
				if (!WAITING.equals(sub.status)) {
					sub.status = WAITING;
					sub.start = null;
					touch(sub);
					queue.add(sub);
				}
				count++;
			}
		}
		return count;
	}

	synchronized int running(String user) {
		int count = 0;
		for (Sub sub : subs.values()) {
			if (RUNNING.equals(sub.status) && (user == null || sub.meta.user.equals(user))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the Mean_Energy value of the subjob's log, or null
	 */
	static Double energy(Sub sub) {
		if (sub.log == null) {
			return null;
		}
		for (String line : read(StandIn.storeFile(sub.log)).split("\n")) {
			if (line.contains("Mean_Energy")) {
				try {
					return Double.valueOf(line.split("=")[1].trim());
				} catch (RuntimeException e) {
					return null;
				}
			}
		}
		return null;
	}
}
