package cn.uc.gamesdk.lib.util.http;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpConnection {
	private static final int RESPONSE_ABORTED = -4;
	private static final int TIMEOUT = 15000;
	private final CloseableHttpClient client;
	private volatile HttpPost request = null;
	private int responseCode = 0;

	public HttpConnection() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		client = HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	/**
	 * 以body为请求体POST到url，返回响应体（不论状态码）；请求被abort时返回null.
	 */
	public byte[] post(String url, byte[] body) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(body));
		request = post;
		try {
			CloseableHttpResponse response = client.execute(post);
			try {
				responseCode = response.getStatusLine().getStatusCode();
				return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			} finally {
				response.close();
			}
		} catch (IOException e) {
			if (post.isAborted()) {
				responseCode = RESPONSE_ABORTED;
				return null;
			}
			throw e;
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	// 中止进行中的请求，可从其他线程调用
	public void abort() {
		HttpPost post = request;
		if (post != null) {
			post.abort();
		}
	}
}
