package cn.uc.gamesdk.lib.log;

import java.io.PrintStream;

public class Logger {
	public static void event(String tag, String method, String event, String msg) {
		print(System.out, "E", tag, method, event + " " + msg);
	}

	public static void debug(String tag, String method, String msg) {
		print(System.out, "D", tag, method, msg);
	}

	public static void warn(String tag, String method, String msg) {
		print(System.err, "W", tag, method, msg);
	}

	public static void report(String tag, String method, String category, String msg, Throwable e, int code, int type) {
		print(System.err, "R", tag, method, category + " code=" + code + " type=" + type + " " + msg);
		if (e != null) {
			e.printStackTrace();
		}
	}

	public static void stat(String key, String type, String value) {
		print(System.out, "S", "stat", key, type + " " + value);
	}

	private static void print(PrintStream out, String level, String tag, String method, String msg) {
		out.println(level + "/" + tag + " " + method + ": " + msg);
	}
}
