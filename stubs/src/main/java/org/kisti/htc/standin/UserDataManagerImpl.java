/*
 * Stand-in (stubs/): the HTCaaS user data manager, a file store under one folder of this machine.
 * Remote paths are absolute (/home/<id>/...) or relative to the session's working folder.
 */
package org.kisti.htc.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.commons.net.ftp.FTPFile;
import org.kisti.htc.udmanager.bean.DataHandlerFile;
import org.kisti.htc.udmanager.server.UserDataManager;

/**
 * Serves file operations on StandIn's store folder, keyed by session UUIDs that login hands out
 * once the password matches the first field of the user's settings record. Each session keeps a
 * working folder, starting at /home/<id>; remote resolves paths against it before
 * StandIn.storeFile maps them into the store. Calls that resolve a path with a null or unknown
 * session throw IllegalStateException.
 */
public class UserDataManagerImpl implements UserDataManager {
	/**
	 * The working folder of each logged-in session
	 */
	private final Map<UUID, String> sessions = new ConcurrentHashMap<UUID, String>();

	public UUID login(String ftpAddress, String id, String password) {
		String[] user = StandIn.user(id);
		if (user == null || !user[0].equals(password)) {
			return null;
		}
		String home = "/home/" + id;
		file(home).mkdirs();
		UUID uid = UUID.randomUUID();
		sessions.put(uid, home);
		return uid;
	}

	public boolean logout(UUID uid) {
		return uid != null && sessions.remove(uid) != null;
	}

	/**
	 * @return the remote path, made absolute against the session's working folder
	 */
	private String remote(UUID uid, String path) {
		String wd = uid == null ? null : sessions.get(uid);
		if (wd == null) {
			throw new IllegalStateException("The session is not logged in.");
		}
		return Paths.get(wd).resolve(path).normalize().toString();
	}

	private File file(String remote) {
		return StandIn.storeFile(remote);
	}

	public FTPFile[] getAllList(UUID uid, String dir) {
		File[] files = file(remote(uid, dir)).listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		FTPFile[] list = new FTPFile[files.length];
		for (int i = 0; i < files.length; i++) {
			list[i] = new FTPFile();
			list[i].setName(files[i].getName());
			list[i].setType(files[i].isDirectory() ? FTPFile.DIRECTORY_TYPE : FTPFile.FILE_TYPE);
			list[i].setSize(files[i].length());
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(files[i].lastModified());
			list[i].setTimestamp(time);
		}
		return list;
	}

	public boolean changeWD(UUID uid, String dir) {
		String path = remote(uid, dir);
		if (!file(path).isDirectory()) {
			return false;
		}
		sessions.put(uid, path);
		return true;
	}

	public boolean createFolder(UUID uid, String dir) {
		File folder = file(remote(uid, dir));
		folder.mkdirs();
		return folder.isDirectory();
	}

	public boolean changeToParentWD(UUID uid) {
		return changeWD(uid, "..");
	}

	public String printWD(UUID uid) {
		return "\"" + remote(uid, ".") + "\"";
	}

	public boolean hasFolder(UUID uid, String dir) {
		return file(remote(uid, dir)).isDirectory();
	}

	public boolean putFileData(UUID uid, DataHandlerFile dhFile, String rdir, int mode) {
		File dir = file(remote(uid, rdir));
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, new File(dhFile.getName()).getName()))) {
			dhFile.getDfile().writeTo(out);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public DataHandler getFileData(UUID uid, String filename, String rdir, int mode) {
		File file = file(remote(uid, rdir + "/" + filename));
		return file.isFile() ? new DataHandler(new FileDataSource(file)) : null;
	}

	public DataHandler getFileDataDiff(UUID uid, String filename, String rdir, int mode) {
		return getFileData(uid, filename, rdir, mode);
	}

	public boolean changeFileExecutableMod(String file) {
		return file(file).setExecutable(true, false);
	}
}
