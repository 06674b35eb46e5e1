package com.norvino.randomizer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvino.randomizer.constants.Constants;

/**
 * Base for screens that can regenerate their item on a countdown. Subclasses supply the layout,
 * the container id and how to show a new item. This class reads the auto-reload preferences and
 * drives the timer.
 */
public abstract class AutoReloadActivity extends Activity {
    private static final String KEY_AUTO_RELOAD_REMAIN_TIME = "KEY_AUTO_RELOAD_REMAIN_TIME";
    private Boolean autoReload = Constants.DEFAULT_AUTO_RELOAD;
    private String reloadEvery = String.valueOf(Constants.DEFAULT_RELOAD_EVERY);
    private Long autoReloadTimeRemain;
    private CountDownTimer countDownTimer;
    private LinearLayout randomLayout;
    private LinearLayout layoutReloadEvery;
    private ImageView imgReload;
    private TextView textViewReloadEveryInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        this.randomLayout = (LinearLayout) findViewById(getRandomView());
        this.layoutReloadEvery = (LinearLayout) findViewById(R.id.layoutReloadEvery);
        this.imgReload = (ImageView) findViewById(R.id.imgView);
        this.textViewReloadEveryInfo = (TextView) findViewById(R.id.textViewReloadEveryInfoNumber);

        getRandomLayout().setBackgroundColor(getResources().getColor(R.color.blue));

        // get the actual orientation to apply needed style
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getRandomLayout().setOrientation(LinearLayout.VERTICAL);

            // The reload panel gets weight 0.8 in portrait and 0.75 in landscape.
            final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);
            this.layoutReloadEvery.setLayoutParams(params1);
        } else {// orientation Landscape
            getRandomLayout().setOrientation(LinearLayout.HORIZONTAL);

            final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.75f);
            this.layoutReloadEvery.setLayoutParams(params1);
        }

        if (savedInstanceState != null) {
            autoReloadTimeRemain = savedInstanceState.getLong(KEY_AUTO_RELOAD_REMAIN_TIME);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        autoReload = preferences.getBoolean("checkbox_auto_reload", this.autoReload);
        reloadEvery = preferences.getString("list_reload_every", this.reloadEvery);

        if (autoReload) {
            layoutReloadEvery.setVisibility(View.VISIBLE);

            final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/digital-display.ttf");
            textViewReloadEveryInfo.setTypeface(font);
        } else {
            layoutReloadEvery.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume, as onPause stops them even when the screen is not stopped.
        if (autoReload) {
            reloadEveryTimerTask();
            // The screen is kept on only while auto reload runs; onPause clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            final Animation pulsate = AnimationUtils.loadAnimation(this, R.anim.pulsate);
            imgReload.setAnimation(pulsate);
        }
    }

    @Override
    public void  onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        if (autoReload) { // if auto reload
            // The remaining time is only stored when auto reload is on. A timer that has not
            // ticked yet has the full interval left.
            savedInstanceState.putLong(KEY_AUTO_RELOAD_REMAIN_TIME, autoReloadTimeRemain == null ? Long.valueOf(reloadEvery) : autoReloadTimeRemain);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // check if time pref. has changed
        String reloadEveryTemp = preferences.getString("list_reload_every", this.reloadEvery);
        // onRestart runs before onStart. If the interval preference changed while away, the old
        // timer and its remaining time are dropped so onResume starts fresh with the new interval.
        if (!reloadEveryTemp.equals(reloadEvery) && autoReload) {
            this.countDownTimer.cancel();
            autoReloadTimeRemain = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (autoReload) {
            // onResume builds a new timer from autoReloadTimeRemain, so the countdown resumes where
            // it stopped.
            this.countDownTimer.cancel();
            this.imgReload.getAnimation().cancel();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected LinearLayout getRandomLayout() {
        return randomLayout;
    }

    public final void reloadEveryTimerTask() {

        // Resumes from the time left when the timer last stopped. Otherwise it uses the full
        // interval from the preference string, in milliseconds, so "60000" is one minute. A
        // non-numeric string makes Long.valueOf throw.
        final Long millisInFuture = autoReloadTimeRemain == null ? Long.valueOf(reloadEvery) : autoReloadTimeRemain;

        // A 500 ms tick keeps the mm:ss display updating at least once per second.
        countDownTimer = new CountDownTimer(millisInFuture, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Formats the remaining milliseconds as minutes and seconds, e.g. 90000 gives
                // "01:30" in every time zone. Minutes wrap at 60.
                textViewReloadEveryInfo.setText(String.format("%02d:%02d", millisUntilFinished / 60000 % 60, millisUntilFinished / 1000 % 60));
                autoReloadTimeRemain = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                displayGenerateRandomItem();
                // The remaining time is cleared so the restarted timer runs the full interval.
                // This repeats until onPause cancels it.
                autoReloadTimeRemain = null;
                reloadEveryTimerTask();
            }
        }.start();

    }

    protected abstract void displayGenerateRandomItem();

    protected abstract int getLayoutResourceId();

    protected abstract int getRandomView();




}
