/*
 * Fills the about screen once in onCreate: it shows the installed version name, formats a
 * developer blurb and an acknowledgment from string resources as clickable HTML, and wires three
 * buttons that each launch another screen. The feedback button opens FeedbackActivity, the rate
 * button opens the app's store listing, and the follow button opens a social profile in its own
 * app when that app is installed, or on the web otherwise. The action bar offers only an Up arrow,
 * which behaves like the back key.
 */
package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * @overview The Class AboutAppActivity purpose is to display information about the application
 */
public class AboutAppActivity extends Activity {
    private TextView textViewAppVersion;
    private Button btnFeedback;
    private Button btnRate;
    private Button btnFollow;
    private TextView textViewAboutDevelopper;
    private TextView textViewAppAcknowledgment;
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //get Application Ressource
        final Resources res = getResources();

        //get UI Element
        this.textViewAppVersion = (TextView) findViewById(R.id.textViewAppVersion);
        this.btnFeedback = (Button) findViewById(R.id.btnFeedback);
        this.btnRate = (Button) findViewById(R.id.btnRate);
        this.btnFollow = (Button) findViewById(R.id.btnFollow);
        this.textViewAboutDevelopper = (TextView) findViewById(R.id.textViewAboutDevelopper);
        this.textViewAppAcknowledgment = (TextView) findViewById(R.id.textViewAppAcknowledgment);

        //set the App Version Number
        try {
            // Flag 0 asks for no extra package data, since only versionName is read. If the lookup
            // for this app's own package fails, the catch leaves the label blank instead of
            // showing a partial "v ".
            final PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.textViewAppVersion.setText("v " + pinfo.versionName);
        } catch (final PackageManager.NameNotFoundException e) {
            this.textViewAppVersion.setText("");
        }

        // The about resource must hold three format specifiers, filled in order with the first
        // name, the last name and then the site address.
        final String text = String.format(res.getString(R.string.about), res.getString(R.string.project_manager_firstname), res.getString(R.string.project_manager_name), "http://developer-site.example/us" );
        this.textViewAboutDevelopper.setText(Html.fromHtml(text));
        // Without LinkMovementMethod, the anchors that Html.fromHtml produces are drawn but do not
        // respond to taps.
        this.textViewAboutDevelopper.setMovementMethod(LinkMovementMethod.getInstance());

        //feedback button action
        this.btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent feedbackActivity = new Intent(AboutAppActivity.this.getApplicationContext(), FeedbackActivity.class);
                AboutAppActivity.this.startActivity(feedbackActivity);
            }
        });

        //rate button action
        this.btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // The market scheme resolves only if a store app is installed. When nothing
                    // handles it, startActivity throws ActivityNotFoundException, the catch below
                    // takes it, and the same listing opens as a web page instead.
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    AboutAppActivity.this.startActivity(marketIntent);
                } catch (final Exception e) {
                    AboutAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        //folow button action
        this.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                boolean isTwitterInstalled = false;
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent, so
                    // reaching the next line means the app is installed.
                    AboutAppActivity.this.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    isTwitterInstalled = true;
                } catch (final Exception e) {
                    isTwitterInstalled = false;
                }

                // The installed app gets its own URI scheme for the profile; otherwise the web
                // profile opens in whatever handles https.
                if (isTwitterInstalled) {
                    AboutAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleAccount")));
                } else {
                    AboutAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/ExampleAccount")));
                }
            }
        });

        //Acknowledgment
        textViewAppAcknowledgment.setText(Html.fromHtml( getResources().getString(R.string.appAcknowledgment)));
        textViewAppAcknowledgment.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * No menu is inflated here. The method only turns on the Up arrow on API 11 and later, where
     * getActionBar exists, and returns true so the menu is shown.
     */
    @SuppressLint("NewApi")
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Show the Up button in the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        // Up is mapped to onBackPressed, so it returns to whichever screen opened this one rather
        // than to a fixed parent.
        case android.R.id.home:
            // This ID represents the Home or Up button.
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
