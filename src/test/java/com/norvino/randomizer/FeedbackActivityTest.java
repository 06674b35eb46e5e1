/*
 * Starts the feedback stub once in a separate JVM on a free local port and waits for it to report
 * that it is listening. It then trusts the keystore the stub wrote by installing a new default
 * HttpsURLConnection socket factory, and points the https proxy properties at the stub. stopServer
 * puts back the saved factory and proxy properties, stops the process and removes the files. Each
 * test starts with no records file, so the file's existence shows whether anything reached the
 * server.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the form against stubs/FeedbackServer.java, reached over HTTPS through the JVM's https proxy
 * settings and trusted through the keystore the stub makes. Conscrypt is off: as the top provider it
 * breaks the JDK's own TLS (HttpURLConnection) that the app uses here.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackActivityTest {

	private static final String[] PROXY_KEYS = { "https.proxyHost", "https.proxyPort" };
	private static final String[] savedProxy = new String[2];
	private static SSLSocketFactory savedFactory;
	private static Process server;
	private static File records;
	private static File keystore;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Binding port 0 lets the OS choose a free port; the socket is closed at once so the stub
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		records = File.createTempFile("feedbacks", ".log");
		keystore = new File(records.getPath() + ".p12"); // made by the stub on start
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FeedbackServer.java",
				String.valueOf(port), records.getPath(), keystore.getPath()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line;
		StringBuilder seen = new StringBuilder();
		// Reads the merged output until a line contains "listening"; earlier lines are kept so
		// that a failed start shows the stub's own output, and an ended stream leaves line null,
		// which fails the next assertion.
		while ((line = out.readLine()) != null && !line.contains("listening")) {
			seen.append(line).append('\n');
		}
		assertNotNull("feedback server did not start:\n" + seen, line);
		// The keystore is read only after the ready line, because the stub writes it on start.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			trusted.load(in, "feedback".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// The previous default factory is kept so that stopServer can put it back for other test
		// classes.
		savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		String[] proxy = { "127.0.0.1", String.valueOf(port) };
		for (int i = 0; i < 2; i++) {
			// setProperty returns the earlier value, or null if there was none; stopServer clears
			// the null ones, since setProperty does not accept a null value.
			savedProxy[i] = System.setProperty(PROXY_KEYS[i], proxy[i]);
		}
	}

	@AfterClass
	public static void stopServer() {
		// Each step is guarded because a failure in startServer can leave these fields unset.
		if (savedFactory != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
		}
		for (int i = 0; i < 2; i++) {
			if (savedProxy[i] == null) {
				System.clearProperty(PROXY_KEYS[i]);
			} else {
				System.setProperty(PROXY_KEYS[i], savedProxy[i]);
			}
		}
		if (server != null) {
			server.destroy();
		}
		if (records != null) {
			records.delete();
			keystore.delete();
		}
	}

	@Before
	public void setUp() {
		// Removing the records file makes the records.exists() check in assertNotSent reflect only
		// this test.
		records.delete();
		// The send task runs at once on the main thread; its result is posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static FeedbackActivity openForHelp() {
		// The type extra is what the server records under "type".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
				.putExtra(FeedbackActivity.FEEDBACK_TYPE, "help");
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
	}

	private static void fill(FeedbackActivity activity, String message, String email) {
		((EditText) activity.findViewById(R.id.editTextFeedbackMessage)).setText(message);
		((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
	}

	private static void send(FeedbackActivity activity, String message, String email) {
		fill(activity, message, email);
		// The idle lets the posted result of the send task show its toast and start the next
		// screen.
		activity.findViewById(R.id.btnSendFeedback).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The latest toast is the given text, the form stays open and the server recorded nothing. */
	private static void assertNotSent(FeedbackActivity activity, String toast) {
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A null next activity means the screen did not move on to the dashboard.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertFalse(records.exists());
	}

	@Test
	public void aSentFeedbackReachesTheServerAndReturnsToTheDashboard() throws Exception {
		FeedbackActivity activity = openForHelp();
		send(activity, "How do I change the coin?", "me@example.org");

		// On success the form shows the success toast, starts the dashboard and finishes itself.
		assertEquals(activity.getString(R.string.feedback_sending_success), ShadowToast.getTextOfLatestToast());
		assertEquals(DashboardActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The stub writes one JSON line per received feedback, holding the type, message and
		// email.
		List<String> lines = Files.readAllLines(records.toPath(), StandardCharsets.UTF_8);
		assertEquals(1, lines.size());
		JSONObject feedback = new JSONObject(lines.get(0));
		assertEquals("help", feedback.getString("type"));
		assertEquals("How do I change the coin?", feedback.getString("message"));
		assertEquals("me@example.org", feedback.getString("email"));
	}

	@Test
	public void incompleteFormsAndNoConnectionSendNothing() {
		FeedbackActivity activity = openForHelp();
		// Each check below is refused before any request, so the server never records anything.
		send(activity, "", "me@example.org");
		assertNotSent(activity, activity.getString(R.string.e_feedback_message));

		send(activity, "Hello", "");
		assertNotSent(activity, activity.getString(R.string.e_feedback_email));

		// The keyboard's send action goes through the same checks.
		fill(activity, "Hello", "me@example");
		((EditText) activity.findViewById(R.id.editTextEmail)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// An address with no domain suffix is refused with the valid-email message.
		ShadowLooper.idleMainLooper();
		assertNotSent(activity, activity.getString(R.string.e_feedback_valid_email));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the connection check fails before sending.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		send(activity, "Hello", "me@example.org");
		assertNotSent(activity, activity.getString(R.string.e_internet_connection));
	}

	@Test
	public void aStatementOtherThanOkGivesTheErrorToast() {
		FeedbackActivity activity = openForHelp();
		// The app lets a blank message through; the server answers {"statement":"error"}.
		send(activity, "   ", "me@example.org");
		// The error toast joins three strings: the save error, a comma, the server-return text,
		// then a newline and the try-later text.
		assertNotSent(activity, activity.getString(R.string.e_feedback_save) + ", "
				+ activity.getString(R.string.e_feedback_serveur_return) + "\n" + activity.getString(R.string.try_later));
	}
}
