/*
 * Copies a zip file packaged as a class-loader resource onto the local disk and, for unzipFile,
 * then extracts it into the folder holding the copy through ZipUtil.unzip. Overloads without a
 * class loader use the one that loaded this class.
 */
package kr.re.kisti.htcaascli;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipFileExtractor {
	final static Logger logger = LoggerFactory.getLogger(ZipFileExtractor.class);

	public static void unzipFile(String inputZipFileName, String outputFileName) throws IOException {
		logger.debug("Unzipping " + inputZipFileName + " to " + outputFileName + " with this class loader");
		unzipFile(ZipFileExtractor.class.getClassLoader(), inputZipFileName, outputFileName);
	}

	/**
	 * Extraction must follow the copy because ZipUtil.unzip opens the written file by path.
	 */
	public static void unzipFile(ClassLoader authorClassLoader, String inputZipFileName, String outputFileName) throws IOException {
		extractZipFile(authorClassLoader, inputZipFileName, outputFileName);
		ZipUtil.unzip(outputFileName);
	}


	public static void extractZipFile(String inputZipFileName, String outputFileName) throws IOException {
		logger.debug(" Extracting " + inputZipFileName + " to " + outputFileName + " with this class loader");
		extractZipFile(ZipFileExtractor.class.getClassLoader(), inputZipFileName, outputFileName);
	}

	/**
	 * Resolves inputZipFileName as a resource name, not a file path, and streams it in 2048-byte
	 * blocks into outputFileName, replacing any existing file. A missing resource becomes an
	 * IOException; every IOException is logged, printed and rethrown to the caller.
	 */
	public static void extractZipFile(ClassLoader authorClassLoader, String inputZipFileName, String outputFileName) throws IOException {
		logger.debug("Extracting " + inputZipFileName + " from class loader to " + outputFileName);
		InputStream inputStream = null;
		try {
			logger.debug(" Getting input stream for " + inputZipFileName);
			inputStream = authorClassLoader.getResourceAsStream(inputZipFileName);
			if (inputStream == null) {
				throw new IOException("Unable to get input stream for " + inputZipFileName + " from class loader!");
			}
			logger.debug(" Creating file output stream for " + outputFileName);
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFileName));
			byte[] bytesArray = new byte[2048];
			int bytesRead;
			while ((bytesRead = inputStream.read(bytesArray)) > 0) {
				outputStream.write(bytesArray, 0, bytesRead);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			logger.debug(inputZipFileName + " has been unloaded to " + outputFileName);
		} catch (IOException ioe) {
			logger.debug("Failed to extract " + inputZipFileName + " to " + outputFileName);
			ioe.printStackTrace();
			throw ioe;
		}
	}

}
