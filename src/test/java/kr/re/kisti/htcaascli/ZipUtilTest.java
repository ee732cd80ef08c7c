package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * ZipUtil.main unzips beside the zip file, also when given its bare name and when an
 * entry's folder has no entry of its own.
 */
public class ZipUtilTest {
	@Test
	public void unzipsBesideZipFile() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File zip = new File(dir, "certs.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("ca.0"));
			out.write("ca".getBytes());
			out.closeEntry();
			out.putNextEntry(new ZipEntry("sub/ca.1"));
			out.write("sub".getBytes());
			out.closeEntry();
		}
		Process process = Cli.java(dir, ZipUtil.class, "certs.zip").start();
		process.waitFor(60, TimeUnit.SECONDS);
		assertEquals("ca", Cli.read(new File(dir, "ca.0")));
		assertEquals("sub", Cli.read(new File(dir, "sub/ca.1")));
	}
}
