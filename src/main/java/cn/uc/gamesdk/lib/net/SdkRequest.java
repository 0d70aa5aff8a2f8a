package cn.uc.gamesdk.lib.net;

import cn.uc.gamesdk.lib.common.RequestBody;
import cn.uc.gamesdk.lib.common.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发往SDKServer的请求，toString()为其JSON文本.
 */
public class SdkRequest {
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
	private String data = null; // data的JSON文本

	public SdkRequest(String service, String pageFlow) {
		this(service, false, pageFlow);
	}

	public SdkRequest(String service, boolean ignoreFailure, String pageFlow) {
		fields.put("service", service);
		fields.put("ignoreFailure", ignoreFailure);
		fields.put("pageFlow", pageFlow);
	}

	public void setParams(RequestParams params) {
		data = params == null ? null : params.toString();
	}

	public void setBody(RequestBody body) {
		data = body == null ? null : body.toString();
	}

	public void setContent(String content) {
		data = content;
	}

	@Override
	public String toString() {
		String json = new JSONObject(fields).toString();
		return data == null ? json : json.substring(0, json.length() - 1) + ",\"data\":" + data + "}";
	}
}
