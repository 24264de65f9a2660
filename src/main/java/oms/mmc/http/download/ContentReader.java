/*
 * Reads an HTTP entity's whole body into memory in 1 KB chunks, reports progress after every chunk
 * and once more at the end, then decodes the bytes with the given charset.
 */
package oms.mmc.http.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class ContentReader {

	/**
	 * 读取http返回的数据并转换成字符串
	 * 
	 * @param entity
	 *            http的返回的数据
	 * @param listener
	 *            进度监听，可为null
	 * @param enc
	 *            字符编码
	 * @return String 返回的数据，entity为null时返回null
	 * @throws IOException
	 *             异常
	 */
	public Object readToString(HttpEntity entity, ProgressListener listener, String enc) throws IOException {
		if (entity == null)
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		// getContentLength is negative when the length is unknown, so the total passed to the
		// listener can be -1.
		long totalSize = entity.getContentLength();
		InputStream input = entity.getContent();
		try {
		
		long already = 0;
		int ret = 0;
		while ((ret = input.read(buffer)) != -1) {
			out.write(buffer, 0, ret);

			already += ret;
			if (listener != null)
				listener.onProgress(totalSize, already, false);
		}

		if (listener != null)
			listener.onProgress(totalSize, already, true);
		} finally {
			input.close();
		}

		byte[] data = out.toByteArray();
		out.close();
		// Decoding runs only after the full body is read, so a multibyte character split across
		// two chunks stays intact.
		return new String(data, enc);
	}
}
