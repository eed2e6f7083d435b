// Stand-in for the gift-code server (http://gift.example/GiftCode/checkGiftCode?), which grants paid items and
// so is not rebuilt: a small local HTTP server that takes the form GiftCodeActivity and MoreCoinsActivity post
// and always refuses the code (answers 0). Tests and runs start it on port 80 and point gift.example at this
// machine (surefire's -Djdk.net.hosts.file).
package example.gift;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GiftCodeServer {
	private static HttpServer server;
	/** The form fields of the last code posted, in the order sent. */
	public static volatile Map<String, String> lastForm;

	/** Starts the server on port 80, waiting up to 30 s while another run holds the port. */
	public static synchronized void start() throws Exception {
		if (server != null) return;
		lastForm = null;
		for (int i = 0;; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				break;
			} catch (BindException e) {
				if (i >= 300) throw e;
				Thread.sleep(100);
			}
		}
		server.createContext("/GiftCode/checkGiftCode", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new LinkedHashMap<>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			lastForm = form;
			byte[] answer = "0".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}
}
