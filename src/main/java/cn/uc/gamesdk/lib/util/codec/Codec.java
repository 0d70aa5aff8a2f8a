package cn.uc.gamesdk.lib.util.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * SDK与SDKServer之间的传输编码：UTF-8文本的gzip.
 */
public class Codec {
	private static final String CHARSET = "UTF-8";

	public static byte[] encode(String content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(content.getBytes(CHARSET));
			gzip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public static String decode(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = gzip.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString(CHARSET);
	}
}
