/*
 * Stand-in for the app's server api.example, which can't be had here: on 127.0.0.1:80 it serves
 * the ad list (the file at quitad) and stubs/img/, and keeps the registration ids POSTed to it.
 */
package stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {
	public static final Set<String> devices = Collections.synchronizedSet(new HashSet<String>());
	public static Path quitad = Paths.get("stubs", "quitad.json");
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
	}

	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/v1/singleapk/quitad",
				exchange -> send(exchange, 200, Files.readAllBytes(quitad)));
		server.createContext("/img/", exchange -> {
			Path file = Paths.get("stubs", exchange.getRequestURI().getPath());
			boolean found = Files.isRegularFile(file);
			send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
		});
		server.createContext("/v1/gcm/device", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			String regId = body.startsWith("regId=") ? URLDecoder.decode(body.substring(6), UTF_8) : "";
			if (!regId.isEmpty()) {
				devices.add(regId);
			}
			send(exchange, regId.isEmpty() ? 400 : 200, new byte[0]);
		});
		server.start();
	}

	public static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
