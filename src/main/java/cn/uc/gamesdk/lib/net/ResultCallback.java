package cn.uc.gamesdk.lib.net;

public interface ResultCallback {
	void onResult(SdkResponse response);
}
