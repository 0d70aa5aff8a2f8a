package cn.uc.gamesdk.lib.net.hosts;

public class RetryConfig {
	private static final int MAX_RETRIES = 3;

	// 一轮IP重试中最多尝试的IP个数
	public static int getMaxRetries() {
		return MAX_RETRIES;
	}
}
