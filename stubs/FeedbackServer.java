/*
 * Stand-in for the feedback server that FeedbackActivity posts to
 * (https://feedback.example/api/feedbacks/), which can't be had here. A single-file program on the
 * JDK's HTTPS server:
 *
 *   java stubs/FeedbackServer.java PORT [FILE [KEYSTORE]]
 *
 * It takes the posted JSON, checks that it holds a type and a message, records it (prints it and
 * appends it to FILE, feedbacks.log by default) and answers {"statement":"ok"}; any other body is
 * answered {"statement":"error"}. The app reaches it through the JVM's https proxy settings
 * (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT): PORT is a small CONNECT proxy that tunnels
 * every connection to the HTTPS server on a free 127.0.0.1 port. Its TLS key is the PKCS12 KEYSTORE
 * (feedback.p12 beside FILE by default, store password "feedback"), made with the JDK's keytool on
 * first start for CN=feedback.example. A JVM trusts it with
 * -Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=feedback.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedbackServer {

	private static final String JSON_STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";
	private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*" + JSON_STRING);
	private static final Pattern MESSAGE = Pattern.compile("\"message\"\\s*:\\s*" + JSON_STRING);
	private static final String PASSWORD = "feedback";

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path records = Paths.get(args.length > 1 ? args[1] : "feedbacks.log");
		Path keystore = args.length > 2 ? Paths.get(args[2]) : records.toAbsolutePath().resolveSibling("feedback.p12");
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
		server.createContext("/api/feedbacks/", exchange -> answer(exchange, records));
		server.start();
		int target = server.getAddress().getPort();
		ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
		System.out.println("Feedback server listening on 127.0.0.1:" + port);
		while (true) {
			Socket client = proxy.accept();
			new Thread(() -> tunnel(client, target)).start();
		}
	}

	/** A TLS context on the keystore's key, made first with keytool when the keystore is missing. */
	private static SSLContext tls(Path keystore) throws Exception {
		if (Files.notExists(keystore)) {
			int status = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-alias", "feedback",
					"-dname", "CN=feedback.example", "-ext", "SAN=dns:feedback.example", "-storetype", "PKCS12",
					"-keystore", keystore.toString(), "-storepass", PASSWORD).inheritIO().start().waitFor();
			if (status != 0) {
				throw new IOException("keytool failed with status " + status);
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * Reads a CONNECT request up to its blank line, answers 200 and pipes bytes both ways to target
	 * until the server side ends; closing both sockets then ends the other pipe.
	 */
	private static void tunnel(Socket client, int target) {
		try (client; Socket server = new Socket("127.0.0.1", target)) {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			new Thread(() -> pipe(client, server)).start();
			pipe(server, client);
		} catch (IOException e) {
			System.err.println("tunnel: " + e);
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// The other side closed; the tunnel ends.
		}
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
