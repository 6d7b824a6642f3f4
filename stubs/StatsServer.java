package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the statistics SDK's server (NetConfig.URL_HTTP, which can't be had here): takes
 * the SDK's POSTs to /sdk/appLaunched, /sdk/clicked and /sdk/crashReport on 127.0.0.1:9080, keeps
 * and prints what each holds, and answers json with a statusCode.
 * Run: java stubs/StatsServer.java
 */
public class StatsServer {
	private static final List<String> ACTIONS = Arrays.asList("appLaunched", "clicked", "crashReport");

	private final HttpServer server;
	private final PrintStream out;
	private final Map<String, List<String>> received = new HashMap<>();

	private StatsServer(int port, PrintStream out) throws IOException {
		this.out = out;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sdk/", this::handle);
		server.start();
	}

	/** A quiet one, for tests. */
	public static StatsServer start(int port) throws IOException {
		return new StatsServer(port, null);
	}

	public void stop() {
		server.stop(0);
	}

	/** What the POSTs to /sdk/action held, in order. */
	public synchronized List<String> received(String action) {
		return new ArrayList<>(received.getOrDefault(action, new ArrayList<>()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/sdk/".length());
		int status = 200;
		String answer;
		if (!ACTIONS.contains(action)) {
			status = 404;
			answer = "{\"statusCode\":404,\"message\":\"no such action\"}";
		} else {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				received.computeIfAbsent(action, k -> new ArrayList<>()).add(body);
			}
			if (out != null) {
				out.println(action + ": " + body);
			}
			answer = "{\"statusCode\":200}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new StatsServer(9080, System.out);
		System.out.println("statistics server on http://127.0.0.1:9080/sdk/");
	}
}
