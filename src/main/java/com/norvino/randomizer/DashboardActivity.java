/*
 * Builds the home grid of feature tiles and routes taps on them. It also checks on each start
 * whether the changelog for the installed version still needs showing, and serves an options menu
 * with about and share actions. Each tile pairs an integer key with an icon and a title, and a tap
 * is dispatched by the key read from the tapped view's tag, not by grid position. Two keys open a
 * coming-soon notice instead of a screen. The changelog dialog stores the seen version code in
 * default shared preferences, and onStart compares that value with the installed code.
 */
package com.norvino.randomizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norvino.randomizer.adaptater.DashboardAdaptater;

import java.util.ArrayList;
import java.util.List;

/**
 * this Class represement the Dashboard Activity
 */
public class DashboardActivity extends Activity {
    /**
     * Int preference holding the last version code whose changelog was acknowledged; when the key
     * is absent, onStart reads it as 0.
     */
    public static final String KEY_CHANGELOG_VERSION_VIEWED = "KEY_CHANGELOG_VERSION_VIEWED";
    /**
     * Tile keys. As constant variables they can serve as case labels in the click switch; they
     * only need to be distinct and need not follow the order in which tiles are added.
     */
    private final int rNumbersKey = 0;
    private final int rLettersKey = 1;
    private final int rColorsKey = 2;
    private final int rDatesKey = 3;
    private final int rPasswordsKey = 4;
    private final int rDrawinglotsKey = 5;
    private final int rTosscoinKey = 6;
    private final int rPeoplesKey = 7;
    /**
     * Tile descriptors handed to the adapter; the order of this list, not the key values, sets
     * where each tile appears.
     */
    private final List<BindIconWithTitle> mDatas = new ArrayList<BindIconWithTitle>();
    private GridView gridViewDashboard;
    /**
     * Stays non-null once the changelog has been built, which stops onStart from building it again
     * while this activity instance lives.
     */
    private AlertDialog changeLogDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The order of these calls is the on-screen order; for example, drawing lots comes first
        // although its key is 5.
        this.mDatas.add( new BindIconWithTitle(rDrawinglotsKey, R.drawable.ic_dashboard_drawing_lots, R.string.dashboard_drawing_lots) );
        this.mDatas.add( new BindIconWithTitle(rNumbersKey, R.drawable.ic_dashboard_number, R.string.dashboard_number) );
        this.mDatas.add( new BindIconWithTitle(rTosscoinKey, R.drawable.ic_dashboard_toss_coin, R.string.dashboard_toss_coin) );
        this.mDatas.add( new BindIconWithTitle(rColorsKey, R.drawable.ic_dashboard_color, R.string.dashboard_color) );
        this.mDatas.add( new BindIconWithTitle(rLettersKey, R.drawable.ic_dashboard_letter, R.string.dashboard_letter) );
        this.mDatas.add( new BindIconWithTitle(rDatesKey, R.drawable.ic_dashboard_date, R.string.dashboard_date) );
        this.mDatas.add( new BindIconWithTitle(rPasswordsKey, R.drawable.ic_dashboard_password, R.string.dashboard_password) );
        this.mDatas.add( new BindIconWithTitle(rPeoplesKey, R.drawable.ic_dashboard_peoples, R.string.dashboard_peoples) );

        this.gridViewDashboard = (GridView) findViewById(R.id.gridViewDashboard);
        // The click handler casts each cell's tag to DashboardViewHolder, so views produced by
        // this adapter must carry that tag.
        this.gridViewDashboard.setAdapter( new DashboardAdaptater(this, R.layout.dashboard_icon, mDatas) );


        this.gridViewDashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View v,
                    final int position, final long id) {
         // Taking the key from the tag instead of the position keeps dispatch correct if tiles are
         // reordered; a view without that tag would make this cast throw.
         final int keyView = ((DashboardAdaptater.DashboardViewHolder)v.getTag()).getKeyId() ;
                switch (keyView) {
                case rNumbersKey: {
                    final Intent randomNumberActivity = new Intent(DashboardActivity.this.getApplicationContext(), RandomNumberActivity.class);
                    startActivity(randomNumberActivity);
                    break;
                }
                case rLettersKey: {
                    final Intent randomLetterActivity = new Intent(DashboardActivity.this.getApplicationContext(), RandomLetterActivity.class);
                    startActivity(randomLetterActivity);
                    break;
                }
                case rColorsKey: {
                    final Intent randomColorActivity = new Intent(DashboardActivity.this.getApplicationContext(), RandomColorActivity.class);
                    startActivity(randomColorActivity);
                    break;
                }
                case rDatesKey: {
                    final Intent randomDateActivity = new Intent(DashboardActivity.this.getApplicationContext(), RandomDateActivity.class);
                    startActivity(randomDateActivity);
                    break;
                }
                // Passwords and peoples have no screen. Both show the same notice, with an OK
                // button that only closes it and a suggestion button that opens FeedbackActivity;
                // only the message differs.
                case rPasswordsKey: {
                    new AlertDialog.Builder(DashboardActivity.this).setIcon(R.drawable.ic_dialog_notice)
                    .setTitle(R.string.coming_soon)
                    .setMessage(R.string.i_feature_not_complete)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNeutralButton(R.string.have_suggestion, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent feedbackActivity = new Intent(getApplicationContext(), FeedbackActivity.class);
                            DashboardActivity.this.startActivity(feedbackActivity);
                        }
                    }).show();
                    break;
                }
                case rPeoplesKey: {
                    new AlertDialog.Builder(DashboardActivity.this).setIcon(R.drawable.ic_dialog_notice)
                    .setTitle(R.string.coming_soon)
                    .setMessage(R.string.i_feature_random_people)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNeutralButton(R.string.have_suggestion, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent feedbackActivity = new Intent(getApplicationContext(), FeedbackActivity.class);
                            DashboardActivity.this.startActivity(feedbackActivity);
                        }
                    }).show();
                    break;
                }
                case rTosscoinKey: {
                    final Intent randomTossCoinActivity = new Intent(DashboardActivity.this.getApplicationContext(), RandomTossCoinActivity.class);
                    startActivity(randomTossCoinActivity);
                    break;
                }
                case rDrawinglotsKey: {
                    final Intent randomDrawingLotsActivity = new Intent(DashboardActivity.this.getApplicationContext(), RandomDrawingLotsActivity.class);
                    startActivity(randomDrawingLotsActivity);
                    break;
                }
                    // Keys with no case are ignored.
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onStart(){
        super.onStart();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // A missing value reads as 0, so on a fresh install any positive version code brings up
        // the dialog.
        final int viewedChangelogVersion = pref.getInt(KEY_CHANGELOG_VERSION_VIEWED, 0);

        // If the package lookup fails, the code stays 0 and the name keeps its placeholder.
        // Because 0 is not greater than the default of 0, no dialog appears on a fresh install in
        // that case.
        int currentVersionCode = 0;
        String currentVersionName = "unknow";
        try {
            PackageInfo pinfo;
            pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersionCode = pinfo.versionCode;
            currentVersionName = pinfo.versionName ;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version values
        }
        // Example: installed code 5, stored 3 and no dialog built yet, so 5 > 3 and it shows.
        // After either button stores 5, the next start compares 5 > 5 and skips it.
        if (currentVersionCode > viewedChangelogVersion && changeLogDialog == null ) {
        this.displayChangeLog( currentVersionCode, currentVersionName );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_dashboard, menu);
        // Returning true makes the inflated items visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_about: {
            final Intent aboutActivity = new Intent(getApplicationContext(), AboutAppActivity.class);
            startActivity(aboutActivity);
            break;
        }
        case R.id.menu_share: {
            // Shares plain text carrying the promotional subject and this package's store web
            // address. It goes through a chooser titled from resources, so the user picks the
            // target app.
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_text_promote));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + DashboardActivity.this.getPackageName() );
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_chooser_title) ));
            break;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
        // Handled items reach this line and report the event as consumed; unknown ones have
        // already returned through the superclass.
        return true;
    }


    /**
     * Both arguments are captured by the button listeners, so the value stored is the code that
     * was current when the dialog was built.
     */
    protected void displayChangeLog(final int currentVersionCode, final String currentVersionName) {

        // The parent is null because the view is placed in the dialog. A fixed changelog string
        // resource is parsed as HTML into it below.
        final View dialogChangeLog = LayoutInflater.from(this).inflate(R.layout.dialog_changelog, null);

        final TextView textViewDialogChangelogVersion = (TextView) dialogChangeLog.findViewById(R.id.textViewDialogChangelogVersion);
        textViewDialogChangelogVersion.setText(currentVersionName);

        final TextView textViewDialogChangelogChanges = (TextView) dialogChangeLog.findViewById(R.id.textViewDialogChangelogChanges);
        textViewDialogChangelogChanges.setText( Html.fromHtml(getResources().getString(R.string.changelog_5)) );

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog cannot be cancelled, so back or an outside tap does not close it; only a
        // button does. Both buttons write the version code, so the dialog does not come back for
        // this version.
        builder.setIcon(R.drawable.ic_dialog_notice)
        .setCancelable(false)
        .setTitle(R.string.what_is_new)
        .setView(dialogChangeLog)
        .setPositiveButton(R.string.great, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // commit writes synchronously and returns whether it succeeded; the result is not
                // checked here.
                pref.edit().putInt(KEY_CHANGELOG_VERSION_VIEWED, currentVersionCode).commit();
            }
        })
        .setNeutralButton(R.string.vote_it_up, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Same store fallback as on the about screen: if no app handles the market
                    // URI, ActivityNotFoundException is caught and the web listing opens.
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    DashboardActivity.this.startActivity(marketIntent);
                } catch (Exception e) {
                    DashboardActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                pref.edit().putInt(KEY_CHANGELOG_VERSION_VIEWED, currentVersionCode).commit();
                changeLogDialog.dismiss();
            }
        });
        // Kept in the field so the neutral listener can dismiss it and onStart treats it as
        // already shown.
        changeLogDialog = builder.create();
        changeLogDialog.show();

    }


    /**
     * Inner, non-static holder for one tile: its dispatch key plus a drawable and a string
     * resource id, all fixed at construction and exposed through getters.
     */
    public class BindIconWithTitle {

        private final int keyId;
        private final int iconId;
        private final int titleId;

        public BindIconWithTitle(int key, int icon, int title) {
            this.keyId = key;
            this.iconId = icon;
            this.titleId = title;
        }

        public int getKeyId() {
            return keyId;
        }

        public int getIconId() {
            return iconId;
        }

        public int getTitleId() {
            return titleId;
        }

    }

}
