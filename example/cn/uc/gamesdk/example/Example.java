package cn.uc.gamesdk.example;

import cn.uc.gamesdk.lib.common.RequestParams;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.net.ForumUrls;
import cn.uc.gamesdk.lib.net.HttpWorker;
import cn.uc.gamesdk.lib.net.ResultCallback;
import cn.uc.gamesdk.lib.net.SdkResponse;
import cn.uc.gamesdk.lib.net.ServerUrls;

/**
 * What a game does: point the SDK at the server on localhost:PORT, then post to it.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		GlobalVars.debugMode = true;
		ServerUrls.setDomain("localhost:" + args[0]);
		System.out.println("login url: " + ServerUrls.resolveUrl("ucid.user.login"));
		System.out.println("forum url: " + ForumUrls.getNewThreadUrl());

		RequestParams params = new RequestParams();
		params.put("gameId", 1001);
		print(HttpWorker.post(null, "ucid.user.login", params, "example"));

		HttpWorker.postAsync("ucid.user.info", params, new ResultCallback() {
			@Override
			public void onResult(SdkResponse response) {
				print(response);
			}
		}, "example");
	}

	private static void print(SdkResponse response) {
		System.out.println("code=" + response.getCode() + " msg=" + response.getMsg() + " data=" + response.getData());
	}
}
