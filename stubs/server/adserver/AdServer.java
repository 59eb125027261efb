// Stand-in of the ad server (a server that can't be had here): it answers GET with a config JSON
// file, encoded as DataCodec expects (Base64), and prints each event posted to it.
// Run: java stubs/server/adserver/AdServer.java PORT CONFIG_FILE  (it listens on 127.0.0.1:PORT)
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class AdServer {

	/** Each request: "GET", or the event that was posted. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public AdServer(int port, final String config) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply = new byte[0];
				if ("POST".equals(exchange.getRequestMethod())) {
					String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					System.out.println("event: " + event);
					requests.add(event);
				} else {
					requests.add("GET");
					reply = Base64.getEncoder().encode(config.getBytes(StandardCharsets.UTF_8));
				}
				exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String config = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		new AdServer(Integer.parseInt(args[0]), config);
		System.out.println("ad server on http://127.0.0.1:" + args[0] + "/");
	}
}
