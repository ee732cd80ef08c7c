/*
 * Extracts zip archives to disk, either into a given folder or into the folder that holds the
 * archive. Each entry's target path is canonicalised and skipped unless it lies under the target
 * folder, so names such as ../x never escape it. Directory entries are created, file entries get
 * their parent folders created and are streamed out by copyInputStream, which closes both streams.
 */
package kr.re.kisti.htcaascli;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {
	final static Logger logger = LoggerFactory.getLogger(ZipUtil.class);

    /**
     * Note the argument order: destination folder first, archive second. IOExceptions are printed
     * and rethrown, and the ZipFile is closed by try-with-resources in every case.
     */
    public static void unzip(String targetPath, String zipFilePath) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // entries must stay inside the target directory
            String basePath = new File(targetPath + File.separator).getCanonicalPath() + File.separator;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = targetPath + File.separator + entry.getName();
                // Entries resolving outside the target folder are skipped silently rather than
                // failing the whole extraction.
                if (!new File(path).getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    logger.debug("Extracting directory: " + entry.getName());
                    File dir = new File(path);
                    dir.mkdirs();
                } else {
                    logger.debug("Extracting file: " + entry.getName());
                    InputStream in = zipFile.getInputStream(entry);
                    // Creating the parent first lets file entries appear before, or without, their
                    // directory entries.
                    new File(path).getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
                    copyInputStream(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same extraction as unzip(targetPath, zipFilePath), with the target taken as the parent of
     * the archive's absolute path and without per-entry logging.
     */
    public static void unzip(String zipFilePath) throws IOException {
        File file = new File(zipFilePath);
        String targetPath = file.getAbsoluteFile().getParent();
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // entries must stay inside the target directory
            String basePath = new File(targetPath + File.separator).getCanonicalPath() + File.separator;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = targetPath + File.separator + entry.getName();
                if (!new File(path).getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File dir = new File(path);
                    dir.mkdirs();
                } else {
                    InputStream in = zipFile.getInputStream(entry);
                    new File(path).getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
                    copyInputStream(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies until end of stream in 1024-byte blocks; both streams are closed in finally, so
     * callers must not reuse them, even after a failure.
     */
    public static void copyInputStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        try {
            while ((len = in.read(buffer)) >= 0)
                out.write(buffer, 0, len);
        } finally {
            in.close();
            out.close();
        }
    }

  /**
   * Command-line entry: takes one archive path and extracts it next to itself; any other argument
   * count only logs the usage line.
   */
  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      logger.error("Usage: Unzip zipfile");
      return;
    }

    unzip(args[0]);
  }
}
