package cn.uc.gamesdk.lib.global;

import java.util.HashMap;
import java.util.Map;

public class GlobalVars {
	// 为true时SDK指向测试域名
	public static boolean debugMode = false;
	// scope -> 服务器URL
	public static final Map<String, String> sdkServerUrlMap = new HashMap<String, String>();
}
