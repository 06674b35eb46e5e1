/*
 * Robolectric tests of the dashboard menu and the about screen. The click helper clicks a button,
 * runs pending main-thread work and returns the next activity the screen started; the tests
 * compare that intent against an expected component or view URI. The about test checks the version
 * text, a credit line with exactly one link, and acknowledgments with no leftover markup. It then
 * clicks the feedback, rate and follow buttons. Follow is clicked twice: first without the social
 * app, then with it installed, when the link switches to the app's own scheme.
 */
package com.norvino.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

	/**
	 * Returns null when the click starts nothing. Each call consumes one started intent, so calls
	 * must match clicks one to one.
	 */
	private static Intent click(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// Drains the main looper so work posted by the click handler runs before the started
		// intent is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertView(String uri, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	@Test
	public void dashboardMenuSharesTheStoreLinkAndOpensAbout() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		// The share item wraps a plain-text send intent in a chooser; the inner intent is read
		// from EXTRA_INTENT.
		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
		Intent chooser = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=com.norvino.randomizer"));

		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		assertEquals(AboutAppActivity.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsVersionAndCreditsAndOpensFeedbackStoreAndFollow() {
		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		assertEquals("v 1.0", ((TextView) about.findViewById(R.id.textViewAppVersion)).getText().toString());

		CharSequence developer = ((TextView) about.findViewById(R.id.textViewAboutDevelopper)).getText();
		// Passes the actual text as the message, so a failed prefix check shows what was
		// displayed.
		assertTrue(developer.toString(), developer.toString().startsWith("Developed by Norvino Team"));
		URLSpan[] links = ((Spanned) developer).getSpans(0, developer.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://developer-site.example/us", links[0].getURL());
		String thanks = ((TextView) about.findViewById(R.id.textViewAppAcknowledgment)).getText().toString();
		// The HTML must be rendered, not shown as literal tags.
		assertTrue(thanks, thanks.contains("android-viewbadger") && !thanks.contains("<b>"));

		assertEquals(FeedbackActivity.class.getName(), click(about, R.id.btnFeedback).getComponent().getClassName());
		assertView("market://details?id=com.norvino.randomizer", click(about, R.id.btnRate));
		assertView("https://twitter.com/#!/ExampleAccount", click(about, R.id.btnFollow));

		// Once the shadow package manager holds this package, the follow button must target the
		// app instead of the web page.
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		shadowOf(about.getPackageManager()).installPackage(twitter);
		assertView("twitter://user?screen_name=ExampleAccount", click(about, R.id.btnFollow));
	}
}
