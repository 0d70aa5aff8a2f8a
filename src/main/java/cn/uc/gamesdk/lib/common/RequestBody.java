package cn.uc.gamesdk.lib.common;

import org.json.JSONObject;

/**
 * 调用者构造好的完整请求体，作为请求的data发送.
 */
public class RequestBody extends JSONObject {
}
