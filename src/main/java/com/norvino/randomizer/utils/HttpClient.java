/*
 * Sends one JSON object as a UTF-8 POST body over HttpURLConnection and reads the whole reply back
 * into a JSONObject. Each call opens its own connection and disconnects it, with a 10 s connect
 * limit and a 15 s read limit, so calls share no state.
 */
package com.norvino.randomizer.utils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts JSON to a server and reads its JSON reply.
 */
public class HttpClient {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * Posts jsonObjSend to url. Returns the reply parsed as JSON, or null when the reply is empty. A
	 * connection that times out throws ConnectTimeoutException, a reply that times out
	 * SocketTimeoutException.
	 */
	public static JSONObject sendHttpPost(String url, JSONObject jsonObjSend) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");
			// Only a timeout during connect becomes ConnectTimeoutException, which separates a
			// server that never accepted the connection from one that replied too slowly.
			try {
				connection.connect();
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException(e.getMessage());
			}

			// The request goes out once the body is written; getInputStream then waits for the
			// reply and throws IOException on an error status.
			OutputStream out = connection.getOutputStream();
			out.write(jsonObjSend.toString().getBytes("UTF-8"));
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			// readLine drops the line breaks, so a reply spread over several lines is joined into
			// one; JSON parses the same either way.
			while ((line = reader.readLine()) != null) {
				reply.append(line);
			}
			reader.close();

			// A blank or whitespace-only reply returns null instead of failing to parse.
			if (reply.toString().trim().length() == 0) {
				return null;
			}
			return new JSONObject(reply.toString());
		} finally {
			// Runs on every path, including timeouts and parse errors.
			connection.disconnect();
		}
	}
}
