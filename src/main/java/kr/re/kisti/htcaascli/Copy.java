/*
 * Copies a file or a whole directory tree. Directories are created at the target when missing, and
 * each child is copied by a recursive call. Files are streamed in 1024-byte chunks, overwriting
 * any existing target.
 */
package kr.re.kisti.htcaascli;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Copy {

	public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				// mkdir creates only the last level, so the target's parent must already exist.
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {

			InputStream in = new FileInputStream(sourceLocation.getAbsolutePath());
			OutputStream out = null;
			try {
				out = new FileOutputStream(targetLocation.getAbsolutePath());

				// Copy the bits from input stream to output stream
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				// The finally block closes both streams even when opening the output or writing
				// fails.
				in.close();
				if (out != null) {
					out.close();
				}
			}
		}
	}
}
