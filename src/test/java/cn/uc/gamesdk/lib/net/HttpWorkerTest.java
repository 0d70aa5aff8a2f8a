package cn.uc.gamesdk.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.lib.common.RequestBody;
import cn.uc.gamesdk.lib.common.RequestParams;
import cn.uc.gamesdk.lib.net.hosts.HostEntry;
import cn.uc.gamesdk.lib.net.hosts.HostTable;
import cn.uc.gamesdk.stub.SdkServerStub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpWorkerTest {
	private static HttpServer server;
	private static int port;

	@BeforeClass
	public static void startServer() throws IOException {
		server = SdkServerStub.start(0);
		port = server.getAddress().getPort();
		ServerUrls.putServerUrl("game", "http://127.0.0.1:" + port + "/cs/game");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static RequestParams params() throws Exception {
		RequestParams params = new RequestParams();
		params.put("gameId", 7);
		return params;
	}

	private static void assertEcho(SdkResponse response, String service) throws Exception {
		assertEquals(SdkResponse.CODE_SUCCESS, response.getCode());
		assertEquals("ok", response.getMsg());
		JSONObject data = (JSONObject) response.getData();
		assertEquals(service, data.getString("service"));
		assertEquals(7, data.getJSONObject("data").getInt("gameId"));
	}

	@Test
	public void postsAndReadsAnswer() throws Exception {
		assertEcho(HttpWorker.post(null, "game.user.login", params(), "flow"), "game.user.login");
		RequestBody body = new RequestBody();
		body.put("gameId", 7);
		assertEcho(HttpWorker.post(null, "game.user.body", body, "flow"), "game.user.body");
		assertEcho(HttpWorker.post(null, "game.user.content", "{\"gameId\":7}", "flow"), "game.user.content");
		String url = "http://127.0.0.1:" + port + "/cs/given/game.user.action";
		SdkResponse byUrl = HttpWorker.post(url, params(), "game.user.action");
		assertEcho(byUrl, url);
		assertEquals("/cs/given/game.user.action", ((JSONObject) byUrl.getData()).getString("path"));
		// 同一个worker可连续请求，之后可close
		HttpWorker worker = new HttpWorker();
		assertEcho(worker.postRequest(url, params(), "game.user.action"), url);
		assertEcho(worker.postRequest(url, params(), "game.user.action"), url);
		worker.close();
	}

	@Test
	public void postAsyncCallsBackOnAnotherThread() throws Exception {
		final AtomicReference<SdkResponse> result = new AtomicReference<SdkResponse>();
		final AtomicReference<Thread> thread = new AtomicReference<Thread>();
		final CountDownLatch done = new CountDownLatch(1);
		HttpWorker.postAsync("game.user.async", params(), new ResultCallback() {
			@Override
			public void onResult(SdkResponse response) {
				result.set(response);
				thread.set(Thread.currentThread());
				done.countDown();
			}
		}, "extra");
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEcho(result.get(), "game.user.async");
		assertNotSame(Thread.currentThread(), thread.get());
	}

	// 返回固定文本的服务器，hold放行前不作答
	private static HttpServer serve(final String body, final AtomicInteger hits, final CountDownLatch hold) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				hits.incrementAndGet();
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		other.start();
		return other;
	}

	@Test
	public void answerNotInEncodingIsRetriedOnceUnlessItNamesAuthOrWlan() throws Exception {
		String[][] cases = { { "<html>502 Bad Gateway</html>", "2" }, { "plain text", "2" },
				{ "<html>wlan login</html>", "1" }, { "<HTML>Authentication is required</HTML>", "1" },
				{ "auth needed", "1" } };
		for (String[] c : cases) {
			AtomicInteger hits = new AtomicInteger();
			HttpServer other = serve(c[0], hits, new CountDownLatch(0));
			try {
				String url = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
				assertEquals(c[0], SdkResponse.CODE_NETWORK_FAILURE, HttpWorker.post(url, "game.x", params(), false, "flow").getCode());
				assertEquals(c[0], Integer.parseInt(c[1]), hits.get());
			} finally {
				other.stop(0);
			}
		}
	}

	@Test
	public void noUrlOrNoServerGivesFailure() throws Exception {
		assertEquals(SdkResponse.CODE_NETWORK_FAILURE, HttpWorker.post(null, "", params(), "flow").getCode());
		assertEquals(SdkResponse.CODE_NETWORK_FAILURE, HttpWorker.post("http://127.0.0.1:1/", "game.x", params(), "flow").getCode());
	}

	@Test
	public void closeAbortsPostUnderWay() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		CountDownLatch hold = new CountDownLatch(1);
		final HttpServer other = serve("late", hits, hold);
		final HttpWorker worker = new HttpWorker();
		final AtomicReference<SdkResponse> result = new AtomicReference<SdkResponse>();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result.set(worker.postRequest("http://127.0.0.1:" + other.getAddress().getPort() + "/", params(), "slow.x"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		try {
			thread.start();
			while (hits.get() == 0 && thread.isAlive()) {
				Thread.sleep(20);
			}
			worker.close();
			thread.join(5000);
			assertEquals(-11, result.get().getCode());
		} finally {
			hold.countDown();
			other.stop(0);
		}
	}

	@Test
	public void unreachableDomainIsRepostedOnItsIps() throws Exception {
		HostTable.load("{\"hosts\":{\"sdk.invalid\":[\"127.0.0.2\",\"127.0.0.1\"],\"down.invalid\":[\"127.0.0.2\",\"127.0.0.3\"]},"
				+ "\"config\":{\"requestByIP\":\"true\"}}");
		ServerUrls.putServerUrl("ip", "http://sdk.invalid:" + port + "/cs/ip");
		ServerUrls.putServerUrl("down", "http://down.invalid:" + port + "/cs/down");
		SdkResponse first = HttpWorker.post(null, "ip.user.login", params(), "flow");
		assertEcho(first, "ip.user.login");
		assertEquals("/cs/ip/ip.user.login", ((JSONObject) first.getData()).getString("path"));

		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			assertEcho(HttpWorker.post(null, "ip.user.login", params(), "flow"), "ip.user.login");
		} finally {
			System.setOut(stdout);
		}
		String second = log.toString("UTF-8");
		assertTrue(second.contains("重试IP 127.0.0.1"));
		assertFalse(second.contains("重试IP 127.0.0.2"));
		assertTrue(second.contains("st_request_by_ip: count"));

		assertEquals(SdkResponse.CODE_NETWORK_FAILURE, HttpWorker.post(null, "down.user.login", params(), "flow").getCode());
	}

	@Test
	public void hostEntryTriesSuccessFirstAndSkipsFailed() {
		HostEntry entry = new HostEntry(Arrays.asList("a", "b", "c"));
		assertEquals("a", entry.nextIp());
		entry.markFailed("a");
		assertEquals("b", entry.nextIp());
		entry.markSuccess("b");
		assertEquals("b", entry.nextIp());
		assertEquals("c", entry.nextIp());
		assertEquals(2, entry.getRetryCount());
		assertFalse(entry.hasNextIp());
		entry.reset();
		assertEquals(0, entry.getRetryCount());
		assertEquals("b", entry.nextIp());
	}
}
