package cn.uc.gamesdk.lib.util.codec;

import java.util.zip.GZIPInputStream;

public class ResponseValidator {
	// 只有传输编码（gzip）的数据才有效
	public static boolean isValid(byte[] data) {
		return data != null && data.length >= 2
				&& ((data[0] & 0xff) | (data[1] & 0xff) << 8) == GZIPInputStream.GZIP_MAGIC;
	}
}
