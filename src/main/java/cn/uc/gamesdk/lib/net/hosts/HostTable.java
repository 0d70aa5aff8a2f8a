package cn.uc.gamesdk.lib.net.hosts;

import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名 -> IP转发表，及其配置.
 */
public class HostTable {
	private static final Map<String, HostEntry> entries = new HashMap<String, HostEntry>();
	private static final Map<String, String> config = new HashMap<String, String>();

	public static synchronized HostEntry getEntry(String domain) {
		return entries.get(domain);
	}

	public static synchronized String getConfig(String key) {
		return config.get(key);
	}

	/**
	 * 以JSON文本 {"hosts":{"域名":["ip",…]},"config":{"键":"值"}} 替换整张表.
	 */
	public static synchronized void load(String json) throws JSONException {
		JSONObject table = new JSONObject(json);
		entries.clear();
		config.clear();
		JSONObject hosts = table.optJSONObject("hosts");
		if (hosts != null) {
			for (Iterator<String> it = hosts.keys(); it.hasNext();) {
				String domain = it.next();
				JSONArray list = hosts.getJSONArray(domain);
				List<String> ips = new ArrayList<String>();
				for (int i = 0; i < list.length(); i++) {
					// 空IP会使重试无法结束
					if (StringUtils.isNotEmpty(list.optString(i))) {
						ips.add(list.optString(i));
					}
				}
				entries.put(domain, new HostEntry(ips));
			}
		}
		JSONObject values = table.optJSONObject("config");
		if (values != null) {
			for (Iterator<String> it = values.keys(); it.hasNext();) {
				String key = it.next();
				config.put(key, values.getString(key));
			}
		}
	}
}
