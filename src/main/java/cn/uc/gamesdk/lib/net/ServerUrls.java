/*
 * Keeps the scope-to-URL table in GlobalVars.sdkServerUrlMap and turns service names into request
 * URLs. The static initializer seeds the table from the built-in JSON when debug mode is off and
 * always adds three fixed entries; putServerUrl and clearServerUrls change the table later.
 * resolveUrl takes the text before the first dot of a service as its scope, looks it up through
 * getServerUrl and appends the service name. In debug mode, setDomain supplies the si, host and
 * mcs bases that replace the test defaults.
 */
package cn.uc.gamesdk.lib.net;

import android.text.TextUtils;

import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUrls {
	public static final String SCOPE_PROXY = "proxy";
	public static final String SCOPE_UPDATE = "update";
	private static final String DOT = ".";
	private static final String HOST_URL = "http://relay.service.example/cs/data/host";
	private static final String DEFAULT_SERVER_JSON = "[{\"url\":\"http://main.service.example/mcs\",\"scope\":\"mcs\"},{\"url\":\"http://main.service.example/cs/ucid\",\"scope\":\"ucid\"},{\"url\":\"http://main.service.example/cs/auth\",\"scope\":\"auth\"},{\"url\":\"http://main.service.example/cs/data/si\",\"scope\":\"si\"},{\"url\":\"http://main.service.example/cs/data/host\",\"scope\":\"host\"},{\"url\":\"http://relay.service.example/cs/msg\",\"scope\":\"msg\"},{\"url\":\"http://relay.service.example/cs/tc/\",\"scope\":\"tc\"}]";

	private static final String HTTP_PREFIX = "http://";
	private static final String SI_PATH = "/cs/data/si/";             // si资源存放路径
	private static final String HOST_PATH = "/cs/data/host/";         // host资源存放路径
	
	private static final String MCS_PATH = "/mcs/";

	private static final String PROD_DOMAIN = "main.service.example";           // 线上地址
	private static final String PROD_SI_URL = HTTP_PREFIX + PROD_DOMAIN + SI_PATH;
	private static final String PROD_HOST_URL = HTTP_PREFIX + PROD_DOMAIN + HOST_PATH;
	private static final String TEST_DOMAIN = "test.service.example";     // 测试地址
	
	private static final String TEST_SI_URL = HTTP_PREFIX + TEST_DOMAIN + SI_PATH;
	private static final String TEST_HOST_URL = HTTP_PREFIX + TEST_DOMAIN + HOST_PATH;
	private static final String ACT_URL = "http://activity.service.example/act/client/";
	private static final String CFG_URL = "http://config.service.example/";
	private static final String MSG_URL = "http://message.service.example/msg/client/";
	
	/**
	 * Outside debug mode, a scope missing from the map falls back to HOST_URL when it is in this
	 * set and to PROD_HOST_URL otherwise.
	 */
	public static final Set<String> scopes = new HashSet<String>() {
		{
			add("msg");
			add("tc");
			add("vip");
			add("log");
			add("proxy");
			add("bbs");
			add("paycenter");
            add("pay");
            add("update");
		}
	};
	
	private static String siBaseUrl = null;    // 测试si资源存放地址
	private static String hostBaseUrl = null;  // 测试host资源存放地址
	private static String mcsBaseUrl = null;   // 测试mcs地址
	
	static {
		// 插入预设
		if (!GlobalVars.debugMode) {
			try {
				JSONArray list = new JSONArray(DEFAULT_SERVER_JSON);
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					putServerUrl(obj.getString("scope"), obj.getString("url"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after the JSON seed, so its msg entry overrides the msg URL from the JSON.
		putDefaultUrls();
	}

	// 返回si资源存放地址
	public static String getSiUrl(){
		// Outside debug mode, the fixed production URL is used whatever setDomain was given.
		return GlobalVars.debugMode ? (StringUtils.isBlank(siBaseUrl) ? TEST_SI_URL : siBaseUrl) : (PROD_SI_URL);
	}
	
	// 返回host资源存放地址
	public static String getHostUrl(){
		return GlobalVars.debugMode ? (StringUtils.isBlank(hostBaseUrl) ? TEST_HOST_URL : hostBaseUrl) : PROD_HOST_URL;
	}
	
	public static String getServerUrl(String scope) {
		String value = GlobalVars.sdkServerUrlMap.get(scope);
		String url = null;
		if(StringUtils.isNotEmpty(value)){//有值的情况
			url = value;
			// For mcs with a non-empty mcsBaseUrl, the mapped value is replaced: by mcsBaseUrl in
			// debug mode, and by the production mcs URL otherwise.
			if(StringUtils.areEqual("mcs", scope)){
				if(StringUtils.isNotEmpty(mcsBaseUrl)){
					if(GlobalVars.debugMode){
						url = mcsBaseUrl;
					}else{
						url = HTTP_PREFIX + PROD_DOMAIN + MCS_PATH;
					}
				}
			}
		}else{//没有值的情况
			// In debug mode, a missing scope falls back to mcsBaseUrl (mcs only), then to
			// hostBaseUrl, then to the test host URL. Every branch yields a non-null URL.
			if(GlobalVars.debugMode){
				if(StringUtils.isNotEmpty(mcsBaseUrl) && StringUtils.areEqual("mcs", scope)){
					url = mcsBaseUrl;
				} else if (StringUtils.isNotEmpty(hostBaseUrl)) {
					url = hostBaseUrl;
				} else {
					url = TEST_HOST_URL;
				}
            }else {
                if (scopes.contains(scope)) {
                    url = HOST_URL;
                } else {
                    url = PROD_HOST_URL;
                }
            }
		}
		return url;
	}

	/**
	 * Works like resolveUrl but adds a query. Service "tc.list" with ver "2" gives the tc URL plus
	 * "tc.list?ver=2&fr=android&cver=" and the SDK version. An empty ver falls back to resolveUrl
	 * with no query.
	 */
	public static String buildVersionedUrl(String service, String ver) {
        String url = "";
        if (TextUtils.isEmpty(ver)) {
            url = resolveUrl(service);
        } else {
            if (service != null && service.length() > 0) {
                url = getServerUrl(service.substring(0, service.indexOf(DOT)));
                if (!url.endsWith("/")) {
                    url += "/";
                }
                url += service;
                url += "?ver=" + ver + "&fr=android&cver=" + SdkConfig.VERSION;
            } else {
                url = null;
            }
        }
        return url;
    }
	
	public static String resolveUrl(String service) {
		String url = "";
		if (service != null && service.length() > 0) {
			// The scope is the text before the first dot, so "ucid.login" looks up "ucid". The
			// slash check avoids a doubled separator for bases that already end in one, such as
			// the tc URL.
			url = getServerUrl(service.substring(0, service.indexOf(DOT)));
			if (!url.endsWith("/")) {
				url += "/";
			}
			url += service;
		} else {
			url = null;
		}
		return url;
	}
	
	// 追加公共参数
	private static String appendCommonParams(String url) {
		if (!url.contains("?")) {
			url += "?";
		} else if (!url.endsWith("?")) {
			url += "&";
		}
		url += "fr=android";
		url += "&cver=" + SdkConfig.VERSION;
		return url;
	}

	public static void setDomain(String domain) {
		if(StringUtils.isBlank(domain)){
			return;
		}
		// All three bases share the given domain. Blank input returns early and keeps the previous
		// values.
		siBaseUrl = HTTP_PREFIX + domain + SI_PATH;
		hostBaseUrl = HTTP_PREFIX + domain + HOST_PATH;
		mcsBaseUrl = HTTP_PREFIX + domain + MCS_PATH;
	}
	
	public static void resetTestDomain(){
		setDomain(TEST_DOMAIN);
	}
	
	public static void clearServerUrls() {
		GlobalVars.sdkServerUrlMap.clear();
	}
	
	/**
	 * Synchronized on the class. The other accessors here use the map without taking this lock.
	 */
	public static synchronized void putServerUrl(String key, String value){
		GlobalVars.sdkServerUrlMap.put(key, value);
	}
	
	private static void putDefaultUrls(){
		GlobalVars.sdkServerUrlMap.put("client", ACT_URL);
		GlobalVars.sdkServerUrlMap.put("res", CFG_URL);
		GlobalVars.sdkServerUrlMap.put("msg", MSG_URL);
	}
	
	public static String getHostOrigin(){
		String hostUrl = getHostUrl();
		String hostOrigin;
		try {
			hostOrigin = HTTP_PREFIX + new URL(hostUrl).getAuthority();
		} catch (Exception e) {
			e.printStackTrace();
			hostOrigin = "";
		}
		return hostOrigin;
	}
}
