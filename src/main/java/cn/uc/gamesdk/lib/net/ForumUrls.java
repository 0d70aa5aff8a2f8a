/*
 * Builds forum endpoint URLs from the "bbs" entry of the shared server-URL map, and falls back to
 * BBS_BASE when that entry is empty.
 */
package cn.uc.gamesdk.lib.net;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.ArrayList;

public class ForumUrls {
	public static final String BBS_BASE = "http://forum.service.example";
	public static final String DISPATCH_PATH = "/api/dispatch.php";
    public static final String NEW_THREAD_PATH = "/sdkforum.php?mod=post&action=newthread";
	public static final String UPLOAD_TOPIC_ACTION = "topic.uploadImage";
    
    private static String getBbsBaseUrl() {
    	String url = GlobalVars.sdkServerUrlMap.get("bbs");
    	if (StringUtils.isEmpty(url)) {
    		url = BBS_BASE;
    	}
    	return url;
    }
	
	public static String getUploadImageUrl() {
		String baseUrl = getBbsBaseUrl();
		if (StringUtils.isNotEmpty(baseUrl)) {
			return baseUrl + DISPATCH_PATH + "?do=" + UPLOAD_TOPIC_ACTION;
		}
		return "";
	}
	
	public static String getNewThreadUrlWithAids(ArrayList<String> aids) {
		String newThreadUrl = getNewThreadUrl();
		if (StringUtils.isNotEmpty(newThreadUrl)) {
			// The aids list must not be null, since size() is called on it. An empty list returns
			// the plain new-thread URL.
			if (aids.size() > 0) {
				String param = "&withaid=";
				for (String aid : aids) {
					param += aid + "-";
				}
				// Every id is followed by a dash, and the trailing one is cut here: ["12","34"]
				// gives "&withaid=12-34-", which becomes "&withaid=12-34".
				newThreadUrl += param.substring(0, param.length() - 1);
			}
		}
		return newThreadUrl;
	}

    public static String getNewThreadUrl() {
    	String baseUrl = getBbsBaseUrl();
		if (StringUtils.isNotEmpty(baseUrl)) {
			return baseUrl + NEW_THREAD_PATH;
		}
		return "";
	}
}
