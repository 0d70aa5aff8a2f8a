package cn.uc.gamesdk.lib.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDKServer的响应 {"code":…, "msg":…, "data":…}.
 */
public class SdkResponse {
	public static final int CODE_SUCCESS = 1;
	public static final int CODE_NETWORK_FAILURE = -4;
	private int code;
	private String msg;
	private Object data = null;

	public SdkResponse(String service, String text) {
		try {
			JSONObject json = new JSONObject(text);
			code = json.getInt("code");
			msg = json.optString("msg");
			data = json.opt("data");
		} catch (JSONException e) {
			code = CODE_NETWORK_FAILURE;
			msg = "invalid response";
		}
	}

	private SdkResponse(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public static SdkResponse failure(String service) {
		return new SdkResponse(CODE_NETWORK_FAILURE, "network failure");
	}

	public static SdkResponse create(int code, String msg) {
		return new SdkResponse(code, msg);
	}

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
