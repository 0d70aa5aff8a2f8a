package cn.uc.gamesdk.lib.net.hosts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个域名的IP转发表.
 */
public class HostEntry {
	private final List<String> ips;
	private final Set<String> failedIps = new HashSet<String>();
	private int position = 0;
	private int retryCount = 0;

	public HostEntry(List<String> ips) {
		this.ips = new ArrayList<String>(ips);
	}

	public List<String> getIps() {
		return ips;
	}

	public boolean hasNextIp() {
		for (int i = position; i < ips.size(); i++) {
			if (!failedIps.contains(ips.get(i))) {
				return true;
			}
		}
		return false;
	}

	// 下一个未失败的IP，计一次重试
	public String nextIp() {
		while (position < ips.size()) {
			String ip = ips.get(position++);
			if (!failedIps.contains(ip)) {
				retryCount++;
				return ip;
			}
		}
		return null;
	}

	public int getRetryCount() {
		return retryCount;
	}

	// 失败的IP以后不再尝试
	public void markFailed(String ip) {
		failedIps.add(ip);
	}

	// 成功的IP以后最先尝试
	public void markSuccess(String ip) {
		ips.remove(ip);
		ips.add(0, ip);
		reset();
	}

	public void reset() {
		position = 0;
		retryCount = 0;
	}
}
