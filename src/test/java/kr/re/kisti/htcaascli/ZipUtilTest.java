package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Job 28: ZipUtil.main unzips beside the zip file.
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
		}
		ZipUtil.main(new String[] { zip.getPath() });
		assertEquals("ca", Cli.read(new File(dir, "ca.0")));
	}
}
