package cn.uc.gamesdk.lib.log;

import java.util.HashMap;
import java.util.Map;

public class Stats {
	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	public static synchronized void count(String key) {
		Integer total = counts.get(key);
		total = total == null ? 1 : total + 1;
		counts.put(key, total);
		Logger.stat(key, "count", String.valueOf(total));
	}
}
