package cn.uc.gamesdk.stub;

import cn.uc.gamesdk.lib.util.codec.Codec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;

/**
 * Stand-in for the SDK server, which can't be had here: not the real server.
 * Listens on localhost; answers each POST in the transport encoding with
 * {"code":1,"msg":"ok","data":{"service":…,"data":…,"path":…}} echoed from the request,
 * and a body that isn't in the encoding with an HTML error page (status 400).
 */
public class SdkServerStub {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer;
				int status = 200;
				try {
					JSONObject request = new JSONObject(Codec.decode(readAll(exchange.getRequestBody())));
					JSONObject echo = new JSONObject().put("service", request.opt("service"))
							.put("data", request.opt("data")).put("path", exchange.getRequestURI().getPath());
					answer = Codec.encode(new JSONObject().put("code", 1).put("msg", "ok").put("data", echo).toString());
				} catch (Exception e) {
					status = 400;
					answer = "<html><body>400 Bad Request</body></html>".getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(status, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("SDK server stand-in listening on localhost:" + args[0]);
	}
}
