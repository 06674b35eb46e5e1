/*
 * Stand-in for the feedback server that FeedbackActivity posts to
 * (http://feedback.example/api/feedbacks/), which can't be had here. A single-file program on the
 * JDK's HTTP server:
 *
 *   java stubs/FeedbackServer.java PORT [FILE]
 *
 * It takes the posted JSON, checks that it holds a type and a message, records it (prints it and
 * appends it to FILE, feedbacks.log by default) and answers {"statement":"ok"}; any other body is
 * answered {"statement":"error"}. The app reaches it through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it sees the whole URL as the request target.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {

	private static final String JSON_STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";
	private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*" + JSON_STRING);
	private static final Pattern MESSAGE = Pattern.compile("\"message\"\\s*:\\s*" + JSON_STRING);

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path records = Paths.get(args.length > 1 ? args[1] : "feedbacks.log");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/feedbacks/", exchange -> answer(exchange, records));
		server.start();
		System.out.println("Feedback server listening on 127.0.0.1:" + port);
	}

	private static void answer(HttpExchange exchange, Path records) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String statement = "error";
		if ("POST".equals(exchange.getRequestMethod()) && isFeedback(body)) {
			statement = "ok";
			System.out.println(body);
			Files.write(records, (body + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		byte[] reply = ("{\"statement\":\"" + statement + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** A JSON object with a non-empty type and a message that is not blank. */
	private static boolean isFeedback(String body) {
		if (!body.startsWith("{") || !body.endsWith("}")) {
			return false;
		}
		Matcher type = TYPE.matcher(body);
		Matcher message = MESSAGE.matcher(body);
		return type.find() && !type.group(1).isEmpty() && message.find() && !message.group(1).trim().isEmpty();
	}
}
