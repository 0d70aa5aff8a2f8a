package cn.uc.gamesdk.lib.util;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean areEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
