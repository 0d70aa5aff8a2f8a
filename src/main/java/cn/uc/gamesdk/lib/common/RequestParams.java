package cn.uc.gamesdk.lib.common;

import org.json.JSONObject;

/**
 * 一个服务的请求参数，作为请求的data发送.
 */
public class RequestParams extends JSONObject {
}
