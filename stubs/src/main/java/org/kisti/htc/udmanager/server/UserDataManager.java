/*
 * Stand-in (stubs/): the interface of the HTCaaS user data manager web service, which is not
 * available here; it holds only the members that the CLI calls. Served by
 * org.kisti.htc.standin.UserDataManagerImpl.
 */
package org.kisti.htc.udmanager.server;

import java.util.UUID;

import javax.activation.DataHandler;

import org.apache.commons.net.ftp.FTPFile;
import org.kisti.htc.udmanager.bean.DataHandlerFile;

public interface UserDataManager {
	UUID login(String ftpAddress, String id, String password);

	boolean logout(UUID uid);

	FTPFile[] getAllList(UUID uid, String dir);

	boolean changeWD(UUID uid, String dir);

	boolean createFolder(UUID uid, String dir);

	boolean changeToParentWD(UUID uid);

	String printWD(UUID uid);

	boolean hasFolder(UUID uid, String dir);

	boolean putFileData(UUID uid, DataHandlerFile file, String rdir, int mode);

	DataHandler getFileData(UUID uid, String filename, String rdir, int mode);

	DataHandler getFileDataDiff(UUID uid, String filename, String rdir, int mode);

	boolean changeFileExecutableMod(String file);
}
