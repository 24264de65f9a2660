/*
 * Streams an HTTP entity's body into a named file and reports cumulative progress to the listener.
 * It can overwrite the file, or append to it so that a partial download resumes. The stopped flag
 * is checked before the output stream opens and before each chunk. A stop seen before reading
 * starts returns the file as it is. A stop seen inside the loop ends reading, sends the final
 * progress call and then raises IOException.
 */
package oms.mmc.http.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class FileDownloader {
	// 停止下载标志位
	private boolean stopped = false;

	public Object download(HttpEntity entity, ProgressListener progressListener, String fileName, boolean isBreakPoint) throws IOException {
		if (TextUtils.isEmpty(fileName) || fileName.trim().length() == 0) {
			return null;
		}

		File file = new File(fileName);
		if (!file.exists()) {
			file.createNewFile();
		}

		if (stopped) {
			return file;
		}

		long oldLength = 0;
		FileOutputStream fos;
		// When resuming, the bytes already on disk count toward both progress and total: 300 bytes
		// on disk plus a 700-byte body reports progress against 1000.
		if (isBreakPoint) {// 从文件末尾开始写入
			oldLength = file.length();
			fos = new FileOutputStream(fileName, true);
		} else {// 从文件开始写入
			fos = new FileOutputStream(fileName);
		}

		try {
			if (stopped) {
				return file;
			}

			InputStream in = entity.getContent();
			try {
				long newLength = entity.getContentLength();
				long countLength = oldLength + newLength;

				if (stopped) {
					return file;
				}

				byte[] bytes = new byte[1024];
				do {
					if (stopped) {
						break;
					}

					int readLength = in.read(bytes);
					if (readLength > 0) {
						oldLength += readLength;
						fos.write(bytes, 0, readLength);
						progressListener.onProgress(countLength, oldLength, false);
					} else {
						break;
					}
				} while (true);

				progressListener.onProgress(countLength, oldLength, true);

				if (stopped) {
					throw new IOException("user stop download thread");
				}

				return file;
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} finally {
			fos.close();
		}
	}
}
