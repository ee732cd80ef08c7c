/*
 * Client-side wrapper around a remote user-data service that moves files and folders between the
 * local disk and a remote FTP-style store, reached as a CXF proxy over HTTP or HTTPS. The
 * constructor reads conf/HTCaaS_Client.conf, builds the proxy and stores it and all settings in
 * static fields, so every instance shares the last constructed configuration. Callers log in to
 * get a session UUID, pass it to the list, upload and download methods, and log out afterwards.
 * Folder transfers walk the tree recursively: downloads first collect file entries into a shared
 * list and then fetch them in one pass with a numbered progress bar.
 */
package kr.re.kisti.htcaascli;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.kisti.htc.udmanager.bean.DataHandlerFile;
import org.kisti.htc.udmanager.server.UserDataManager;

import util.mLogger;
import util.mLoggerFactory;
import util.stdoutPrint;

public final class UDClient {
  final static mLogger logger = mLoggerFactory.getLogger();
  final static stdoutPrint stdout = mLoggerFactory.getStdout();

  /**
   * Shared proxy used by every method; it is replaced each time a UDClient is constructed.
   */
  private static UserDataManager udclient;
  private static String UDManagerURL;
  private static String FTPAddress;
  /**
   * Filled by getFolder with one map per remote file (keys filedir and localdir) and consumed by
   * createLocalFile; getFile clears it before each folder download.
   */
  private static List<Map<String, String>> getFileList = new ArrayList<Map<String, String>>();
  /**
   * Read by createRemoteFile when a folder upload finishes; each map carries uid, dhfile,
   * remotedir and fname.
   */
  private static List<Map<String, Object>> putFileList = new ArrayList<Map<String, Object>>();
  ProgressBar progress = new ProgressBar();

  private static ClientProxyFactoryBean udFactory;
  private static String SSLClientPath;
  private static String SSLClientPassword;
  private static String SSLCAPath;
  private static String SSLCAPassword;
  private static boolean SSL = false;

  /**
   * True when the service host and the FTP host are the same; it selects getFileData over
   * getFileDataDiff for every download.
   */
  public static boolean equalServer = false;

  /**
   * These defaults only last until the constructor runs, which overwrites both from the config
   * file, with null if a key is absent.
   */
  private static String PLSI_Remote_Home = "/htcaas/";
  private static String Default_Remote_Home = "/home/";

  /**
   * A config load failure is only logged, so the proxy is still built from whatever fields were
   * set before the failure, possibly with a null address.
   */
  public UDClient() {

    try {
      Properties prop = new Properties();
      FileInputStream conf = new FileInputStream("conf/HTCaaS_Client.conf");
      prop.load(conf);
      conf.close();

      UDManagerURL = prop.getProperty("UDManager.Address");
      // The SSL.Authentication key must be present: a missing key makes equals throw, which lands
      // in the catch below.
      if (prop.getProperty("SSL.Authentication").equals("true")) {
        SSL = true;
        // replace changes every occurrence of http in the URL, not just the scheme prefix.
        UDManagerURL = UDManagerURL.replace("http", "https");

        SSLClientPath = prop.getProperty("SSL.Client.Keystore.Path");
        SSLClientPassword = prop.getProperty("SSL.Client.Keystore.Password");
        SSLCAPath = prop.getProperty("SSL.CA.Keystore.Path");
        SSLCAPassword = prop.getProperty("SSL.CA.Keystore.Password");
      }
      FTPAddress = prop.getProperty("FTP.Address");
      PLSI_Remote_Home = prop.getProperty("PLSI_Remote_Home");
      Default_Remote_Home = prop.getProperty("Default_Remote_Home");

    } catch (Exception e) {
      logger.fatal("Failed to load config file: " + e.getMessage());
    }

    Map<String, Object> props = new HashMap<String, Object>();
    // MTOM lets the DataHandler payloads in uploads and downloads travel as binary attachments
    // instead of inline encoded data.
    props.put("mtom-enabled", Boolean.TRUE);
    udFactory = new ClientProxyFactoryBean();
    udFactory.setProperties(props);
    udFactory.setServiceClass(UserDataManager.class);
    udFactory.setAddress(UDManagerURL);
    udclient = (UserDataManager) udFactory.create();

    HTTPConduit conduit = (HTTPConduit) ClientProxy.getClient(udclient).getConduit();
    HTTPClientPolicy policy = new HTTPClientPolicy();
    // Connecting may take up to 600000 ms (ten minutes); a receive timeout of 0 puts no limit on
    // how long a large transfer may run.
    policy.setConnectionTimeout(600000);
    policy.setReceiveTimeout(0);
    conduit.setClient(policy);

    if (UDManagerURL.split(":")[1].substring(2).equals(FTPAddress)) {
      equalServer = true;
    } else {
      equalServer = false;
    }

    // TLS settings go on the conduit of the proxy that was just created, so they must follow
    // udFactory.create(); failures are printed and the client keeps its plain conduit settings.
    if (SSL == true) {
      try {
        setupTLS(udclient);
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
      } catch (GeneralSecurityException e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * Loads the client keystore (JKS) to supply the certificate presented to the server, and the CA
   * keystore to decide which server certificates are accepted, then installs both on the proxy's
   * HTTP conduit.
   */
  private static void setupTLS(UserDataManager udclient)
      throws FileNotFoundException, IOException, GeneralSecurityException {
    Client client = ClientProxy.getClient(udclient);
    HTTPConduit http = (HTTPConduit) client.getConduit();
    TLSClientParameters tlsParams = new TLSClientParameters();

    KeyStore keyStore = KeyStore.getInstance("JKS");
    keyStore.load(new FileInputStream(SSLClientPath), SSLClientPassword.toCharArray());
    tlsParams.setKeyManagers(getKeyManagers(keyStore, SSLClientPassword));

    keyStore = KeyStore.getInstance("JKS");
    keyStore.load(new FileInputStream(SSLCAPath), SSLCAPassword.toCharArray());
    tlsParams.setTrustManagers(getTrustManagers(keyStore));
    // Keeping the CN check on means the server certificate's name must match the host in
    // UDManagerURL.
    tlsParams.setDisableCNCheck(false);
    tlsParams.setSecureSocketProtocol("TLS");
    http.setTlsClientParameters(tlsParams);
  }

  /**
   * Builds trust managers from the CA keystore; no password is needed because only public
   * certificates are read.
   */
  private static TrustManager[] getTrustManagers(KeyStore trustStore)
      throws NoSuchAlgorithmException, KeyStoreException {
    String alg = KeyManagerFactory.getDefaultAlgorithm();
    TrustManagerFactory fac = TrustManagerFactory.getInstance(alg);
    fac.init(trustStore);
    return fac.getTrustManagers();
  }

  private static KeyManager[] getKeyManagers(KeyStore keyStore, String keyPassword)
      throws GeneralSecurityException, IOException {
    String alg = KeyManagerFactory.getDefaultAlgorithm();
    // A null password is passed through as null rather than converted, so keystores without a key
    // password still initialise.
    char[] keyPass = keyPassword != null ? keyPassword.toCharArray() : null;
    KeyManagerFactory fac = KeyManagerFactory.getInstance(alg);
    fac.init(keyStore, keyPass);
    return fac.getKeyManagers();
  }

  public static UserDataManager getUdclient() {
    return udclient;
  }

  /**
   * Manual check that constructs a client and prints the text of one remote log file read with
   * explicit credentials.
   */
  public static void main(String[] args) {
    final UDClient testClient = new UDClient();
    System.out.println(
        testClient.readFile("/home/htcaas/job/2013_10_30/job.5084098.log", "htcaas", "PASSWORD"));
  }

  /**
   * Opens a session on the FTP host with the command-line user's credentials; the returned UUID
   * identifies the session in every later call.
   */
  public UUID UDClientFTPLogin() {
    return udclient.login(FTPAddress, HTCaasCLI.getId(), HTCaasCLI.getPass());
  }
  
  public UUID UDClientFTPLogin(String id, String password) {
    return udclient.login(FTPAddress, id, password);
  }

  public boolean UDClientFTPLogout(UUID uuid) {
    return udclient.logout(uuid);
  }

  /**
   * Prints the remote listing of dir, directories first and then files, each group in server
   * order; entries of any other type are printed as they are met.
   */
  public void getAllList(UUID uid, String dir) {
    List<String> list = new ArrayList<String>();
    List<String> flist = new ArrayList<String>();

    // An empty dir means the user's home: PLSI_Remote_Home plus the id when the certificate option
    // is set, otherwise Default_Remote_Home plus the id.
    if ("".equals(dir)) {
      if (HTCaasCLI.getCommand().isBoolcert()) {
        dir = PLSI_Remote_Home + HTCaasCLI.getId();
      } else {
        dir = Default_Remote_Home + HTCaasCLI.getId();
      }
    }

    try {
      FTPFile[] f = udclient.getAllList(uid, dir);
      stdout.echo("[" + dir + "]");
      // The blank line is printed only when there is at least one entry.
      if (f.length != 0) {
        System.out.println();
      }
      for (FTPFile file : f) {
        if (file.getType() == FTPFile.DIRECTORY_TYPE) {
          list.add(file.getName());

        } else if (file.getType() == FTPFile.FILE_TYPE) {
          flist.add(file.getName());

        } else {
          stdout.echo("Unknown Type : \t" + file.getName());
        }
      }
      for (int i = 0; i < list.size(); i++) {
        stdout.echo("Directory : \t" + list.get(i));
      }
      for (int i = 0; i < flist.size(); i++) {
        stdout.echo("File : \t\t" + flist.get(i));
      }
    } catch (NullPointerException npe) {
      stdout.echo("File size : 0.");
    }
  }

  /**
   * Recreates local folder ldir under remote rdir and uploads its contents, using the session's
   * remote working directory as a cursor. It enters rdir, creates and enters a subfolder named
   * after ldir's last path part, recurses into child folders and uploads child files, then steps
   * back to the parent so the caller's cursor is where it was. The result is the outcome of the
   * last child-folder upload, or true if there was none.
   */
  public boolean putFolder(UUID uid, String ldir, String rdir) {
    stdout.echo("Folder :" + rdir);
    File temp = new File(ldir);
    
    String remoteDir;
    boolean rc = true;

    // If rdir cannot be entered it is created first and entered again.
    if (!udclient.changeWD(uid, rdir)) {
      udclient.createFolder(uid, rdir);
      udclient.changeWD(uid, rdir);
    } else {
      udclient.changeWD(uid, rdir);
    }

    // The folder is created relative to the current working directory, i.e. inside rdir.
    udclient.createFolder(uid, temp.getName());
    udclient.changeWD(uid, temp.getName());

    // The separator check avoids doubling it when ldir already ends with one.
    for (String name : temp.list()) {
    	File ftemp;
      if (!ldir.endsWith(File.separator)) {
        ftemp = new File(ldir + File.separator + name);
      } else {
        ftemp = new File(ldir + name);
      }
      if (ftemp.isDirectory()) {
        try {
          // The child call receives the current remote directory as its rdir, so it creates its
          // own subfolder under this one; double quotes are stripped from the printWD result so it
          // can be used as a path.
          remoteDir = udclient.printWD(uid);
          rc = putFolder(uid, ftemp.getCanonicalPath(), remoteDir.replace("\"", ""));
        } catch (IOException e) {
          logger.error(e.getMessage());
        }
      } else if (ftemp.isFile()) {
        // Files inside folders are uploaded without setting the executable bit.
        putFile(uid, ftemp.getAbsolutePath(), udclient.printWD(uid).replace("\"", ""), false);
      }
    }
    // Returning to the parent is what lets the loop in the calling level carry on in the right
    // remote directory after a nested folder.
    udclient.changeToParentWD(uid);
    return rc;
  }

  /**
   * Uploads one local file to remote directory rdir, or hands a local directory to putFolder. rdir
   * is resolved against the user's remote home: ~ becomes the home itself, and a relative path is
   * appended to it, e.g. data with the default /home/ and id u becomes /home/u/data, while
   * absolute paths are used as given.
   */
  public boolean putFile(UUID uid, String file, String rdir, boolean chmod) {
    stdout.echo("File : " + file);

    boolean upload = false;

    if (rdir.equals("~")) {
      rdir = Default_Remote_Home + HTCaasCLI.getId();
    } else {
      if (!rdir.startsWith("/")) {
        rdir = Default_Remote_Home + HTCaasCLI.getId() + "/" + rdir;
      }
    }

    // The file is sent as a DataHandler wrapped in DataHandlerFile, named after the local file's
    // name.
    if (!new File(file).isDirectory()) {
      DataHandlerFile dhFile = new DataHandlerFile();
      FileDataSource fds = new FileDataSource(new File(file));
      DataHandler dhandler = new DataHandler(fds);
      dhFile.setDfile(dhandler);
      dhFile.setName(dhandler.getName());

      logger.debug("call udclient putFileData");
      long startMill = System.currentTimeMillis();
      upload = udclient.putFileData(uid, dhFile, rdir, 0);
      long endMill = System.currentTimeMillis();
      int waitMili = (int) (endMill - startMill);
      // The bar is only drawn after the upload has finished, replaying the elapsed milliseconds:
      // for 4 ms it prints 0, 25, 50, 75 and 100 percent; for 0 ms it prints 100 once.
      for (int i = 0; i <= waitMili; i++) {
        try {
          if (waitMili == 0) {
            progress.printProgBar(100, dhandler.getName(), "1/1");
          } else {
            int percent = i * 100 / waitMili;
            progress.printProgBar(percent, dhandler.getName(), "1/1");
          }
        } catch (ArithmeticException ae) {
          continue;
        }

      }
      // Joins rdir and the file name with exactly one slash before setting the remote file
      // executable.
      if (chmod) {
        if (rdir.endsWith("/")) {
          udclient.changeFileExecutableMod(rdir + new File(file).getName());
        } else {
          udclient.changeFileExecutableMod(rdir + "/" + new File(file).getName());
        }
      }
      stdout.echo("");
      if (upload) {
        stdout.echo("File upload success.");
      } else {
        stdout.echo("Failed to upload.");
      }
    } else {
      // Folder uploads return early; any entries already queued in putFileList are then sent by
      // createRemoteFile.
      upload = putFolder(uid, file, rdir);
      if (upload && !putFileList.isEmpty()) {
        logger.debug("create Remote File");
        upload = createRemoteFile(putFileList);
      }
      return upload;
    }

    return upload;
  }

  /**
   * Downloads a remote file or folder into local directory ldir, creating ldir if needed. It
   * returns true only when a download wrote data; a missing remote file logs a warning and logs
   * the session out.
   */
  public boolean getFile(UUID uid, String lfilename, String rfile, String ldir) {
    String lfile = "";
    boolean rc = false;

    File dir = new File(ldir);
    if (!dir.exists()) {
      dir.mkdirs();
    }

    // A remote folder is downloaded only when no local name is given: getFolder first builds the
    // file list and creates local subfolders, then createLocalFile fetches every file.
    if (udclient.hasFolder(uid, rfile) && "".equals(lfilename)) {
      getFileList.clear();
      rc = getFolder(uid, rfile, ldir);
      if (rc) {
        rc = createLocalFile(uid, "", getFileList, ldir);
      }
    } else {
      // A slash path with no local name is split into name and directory, e.g. a/b/c.txt becomes
      // c.txt and a/b/ with its trailing slash kept; the file keeps its remote name locally.
      if ("".equals(lfilename) && rfile.contains("/")) {
        if ("".equals(lfilename)) {
          String[] st = rfile.split("/");
          if (st.length > 1) {
            lfilename = st[st.length - 1];
            rfile = rfile.substring(0, rfile.length() - lfilename.length());
          }
        }

        DataHandler dhandler = null;
        // Same-host setups use getFileData and others getFileDataDiff, as decided in the
        // constructor.
        if (equalServer == true) {
          dhandler = udclient.getFileData(uid, lfilename, rfile, 0);
        } else {
          dhandler = udclient.getFileDataDiff(uid, lfilename, rfile, 0);
        }

        FileOutputStream outstream;
        try {
          if (dhandler != null) {
            if (ldir.endsWith(File.separator)) {
              outstream = new FileOutputStream(ldir + lfilename);
            } else {
              outstream = new FileOutputStream(ldir + File.separator + lfilename);
            }
            long startMill = System.currentTimeMillis();
            dhandler.writeTo(outstream);
            long endMill = System.currentTimeMillis();
            outstream.flush();
            int waitMili = (int) (endMill - startMill);
            // As in putFile, the progress bar replays the measured write time after the data is
            // already on disk.
            for (int i = 0; i <= waitMili; i++) {
              try {
                if (waitMili == 0) {
                  progress.printProgBar(100, lfilename, "1/1");
                } else {
                  int percent = i * 100 / waitMili;
                  progress.printProgBar(percent, lfilename, "1/1");
                }
              } catch (ArithmeticException ae) {
                continue;
              }
            }
            System.out.println();
            outstream.close();
            rc = true;
          } else {
            logger.warn("Please check the path to a remote folder");
            udclient.logout(uid);
          }
        } catch (IOException e) {
          logger.error("Failed to download.");
          logger.error(e.getMessage());
        }
      } else {
        // Otherwise (a non-empty lfilename, or a name without a slash) rfile is taken as a file
        // name in the user's remote home and saved under that name; lfilename is not used in this
        // branch.
        lfile = rfile;
        rfile = Default_Remote_Home + HTCaasCLI.getId();
        DataHandler dhandler = null;
        if (equalServer == true) {
          dhandler = udclient.getFileData(uid, lfile, rfile, 0);
        } else {
          dhandler = udclient.getFileDataDiff(uid, lfile, rfile, 0);
        }
        FileOutputStream outstream;
        try {
          if (dhandler != null) {
            if (ldir.endsWith(File.separator)) {
              outstream = new FileOutputStream(ldir + lfile);
            } else {
              outstream = new FileOutputStream(ldir + File.separator + lfile);
            }
            long startMill = System.currentTimeMillis();
            dhandler.writeTo(outstream);
            long endMill = System.currentTimeMillis();
            outstream.flush();
            int waitMili = (int) (endMill - startMill);
            for (int i = 0; i <= waitMili; i++) {
              try {
                if (waitMili == 0) {
                  progress.printProgBar(100, lfile, "1/1");
                } else {
                  int percent = i * 100 / waitMili;
                  progress.printProgBar(percent, lfile, "1/1");
                }
              } catch (ArithmeticException ae) {
                continue;
              }
            }
            System.out.println();
            outstream.close();
            rc = true;
          } else {
            logger.warn("Please check the path to a remote folder");
            udclient.logout(uid);
          }

        } catch (IOException e) {
          logger.error("Failed to download.");
          logger.error(e.getMessage());
        }
      }
    }
    return rc;
  }

  /**
   * Walks remote folder rfile recursively, creating each subfolder under ldir and appending every
   * file to getFileList with its remote path and target local folder; no data is fetched here. A
   * null listing counts as success, and the result is that of the last subfolder visited.
   */
  public boolean getFolder(UUID uid, String rfile, String ldir) {
    boolean rc = true;

    FTPFile[] fl = udclient.getAllList(uid, rfile);
    if (fl == null) {
      return rc;
    }
    String localDir, pwd;
    for (FTPFile entry : fl) {
      if (entry.isDirectory()) {
        try {
          File f = new File(ldir, entry.getName());
          f.mkdirs();
          localDir = f.getCanonicalPath();
          // Joins with exactly one slash so nested remote paths stay well formed.
          if (rfile.endsWith("/")) {
            pwd = rfile + entry.getName();
          } else {
            pwd = rfile + "/" + entry.getName();
          }
          // The child's local folder is the canonical path of the one just created, keeping both
          // trees parallel.
          rc = getFolder(uid, pwd, localDir);
        } catch (Exception e) {
          e.printStackTrace();
          logger.error(e.getMessage());
        }
      } else if (entry.isFile()) {
        // The path is built with an unconditional slash, so an rfile ending in / gives a double
        // slash here.
        Map<String, String> filelist = new HashMap<String, String>();
        filelist.put("filedir", rfile + "/" + entry.getName());
        filelist.put("localdir", ldir);
        getFileList.add(filelist);
      }
    }

    return rc;
  }

  /**
   * Downloads every entry of a list built by getFolder, one per iteration, with a progress bar
   * counting files rather than bytes. The filename argument is overwritten for each entry. The
   * result is true if at least one file was written, because rc is never reset to false.
   */
  public boolean createLocalFile(UUID uid, String filename, List<? extends Map<String, ?>> localFileList,
      String ldir) {
    boolean rc = false;
    String tempLocaldir = "";
    String tempFiledir = "";
    for (int i = 0; i < localFileList.size(); i++) {
      // Splits filedir into its last part and the rest, e.g. /h/u/d/x.txt gives x.txt and /h/u/d
      // once the name and its preceding slash are cut off.
      String[] st = localFileList.get(i).get("filedir").toString().split("/");
      if (st.length > 1) {
        filename = st[st.length - 1];
        tempFiledir = localFileList.get(i).get("filedir").toString().substring(0, localFileList.get(
            i).get("filedir").toString().length() - (filename.length() + 1));
        tempLocaldir = localFileList.get(i).get("localdir").toString();
      }
      DataHandler dhandler = null;
      if (equalServer == true) {
        dhandler = udclient.getFileData(uid, filename, tempFiledir, 0);
      } else {
        dhandler = udclient.getFileDataDiff(uid, filename, tempFiledir, 0);
      }
      FileOutputStream outstream;
      try {
        if (dhandler != null) {
          if (tempLocaldir.endsWith(File.separator)) {
            outstream = new FileOutputStream(tempLocaldir + filename);
          } else {
            outstream = new FileOutputStream(tempLocaldir + File.separator + filename);
          }
          dhandler.writeTo(outstream);
          outstream.flush();
          // Percent is integer division of files done: with 3 entries it prints 33, 66 and 100
          // with labels 1/3, 2/3 and 3/3.
          progress.printProgBar((i + 1) * 100 / localFileList.size(), filename,
              (i + 1) + "/" + localFileList.size());
          outstream.close();
          rc = true;
        } else {
          logger.warn("Please check the path to a remote folder");
          udclient.logout(uid);
        }
      } catch (IOException e) {
        logger.error("Failed to download.");
        logger.error(e.getMessage());
      }
    }
    return rc;
  }

  /**
   * Uploads each queued entry with putFileData, using the session, payload, remote directory and
   * display name stored in its map. The result is that of the last upload only, and each entry's
   * session is logged out right after its upload.
   */
  public boolean createRemoteFile(List<Map<String, Object>> remoteFileList) {
    boolean rc = false;
    UUID uid = null;
    String fname = null;
    String rdir = null;
    DataHandlerFile dfile = null;
    for (int i = 0; i < remoteFileList.size(); i++) {
      uid = (UUID) remoteFileList.get(i).get("uid");
      dfile = (DataHandlerFile) remoteFileList.get(i).get("dhfile");
      rdir = (String) remoteFileList.get(i).get("remotedir");
      fname = (String) remoteFileList.get(i).get("fname");
      rc = udclient.putFileData(uid, dfile, rdir, 0);
      if (rc) {
        progress.printProgBar((i + 1) * 100 / remoteFileList.size(), fname,
            (i + 1) + "/" + remoteFileList.size());
      } else {
        stdout.echo("Failed to upload.");
      }
      udclient.logout(uid);
    }
    return rc;
  }

  public static String getDefaultdir() {
    return Default_Remote_Home;
  }
  
  /**
   * Returns the whole text of a remote file using the command-line user's session, or null when
   * the file cannot be fetched or reading fails. The path is split at its last slash, e.g.
   * /a/b/f.log gives f.log and /a/b/, and the session is logged out in finally on every path.
   */
  public String readFile(String file) {
    UUID uuid = UDClientFTPLogin();
    try {
      logger.debug("getFile eqaulServer :" + equalServer);
      String fileTmpContent = null;
      String[] st = file.split("/");
      String filename = st[st.length - 1];
      String rdir = file.substring(0, file.length() - filename.length());
      DataHandler dhandler = null;
      if (equalServer == true) {
        dhandler = udclient.getFileData(uuid, filename, rdir, 0);
      } else {
        dhandler = udclient.getFileDataDiff(uuid, filename, rdir, 0);
      }

      try {
        if (dhandler != null) {
          StringBuffer sb = new StringBuffer();
          byte[] byteBuff = new byte[4096];
          int readByte = -1;
          InputStream in = dhandler.getInputStream();
          // Each 4096-byte chunk is decoded on its own with the platform default charset, so a
          // multi-byte character split across chunks is decoded in two pieces.
          while ((readByte = in.read(byteBuff)) != -1) {
            sb.append(new String(byteBuff, 0, readByte));
          }
          in.close();
          fileTmpContent = sb.toString();
        }
      } catch (IOException e) {
        logger.error(e.getMessage());
      }
      return fileTmpContent;
    } finally {
      UDClientFTPLogout(uuid);
    }
  }
   /**
    * Same as readFile(String) but logs in with the given FTP credentials instead of the
    * command-line ones.
    */
   public String readFile(String file, String ftpid, String ftppw) {
    UUID uuid = UDClientFTPLogin(ftpid, ftppw);
    try {
      logger.debug("getFile eqaulServer :" + equalServer);
      String fileTmpContent = null;
      String[] st = file.split("/");
      String filename = st[st.length - 1];
      String rdir = file.substring(0, file.length() - filename.length());
      DataHandler dhandler = null;
      if (equalServer == true) {
        dhandler = udclient.getFileData(uuid, filename, rdir, 0);
      } else {
        dhandler = udclient.getFileDataDiff(uuid, filename, rdir, 0);
      }

      try {
        if (dhandler != null) {
          StringBuffer sb = new StringBuffer();
          byte[] byteBuff = new byte[4096];
          int readByte = -1;
          InputStream in = dhandler.getInputStream();
          while ((readByte = in.read(byteBuff)) != -1) {
            sb.append(new String(byteBuff, 0, readByte));
          }
          in.close();
          fileTmpContent = sb.toString();
        }
      } catch (IOException e) {
        logger.error(e.getMessage());
      }
      return fileTmpContent;
    } finally {
      UDClientFTPLogout(uuid);
    }
  }
}
