package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.constants.Constants;
import com.norvino.randomizer.utils.Helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * SimpleDateFormat patterns below use the default locale for weekday and month names.
 */
@SuppressLint("SimpleDateFormat")
public class RandomDateActivity extends RandomActivity {

    private final String GENERATED_DATES = "generatedDates";

    private TextView textViewRandomDate;
    private TextView textViewNewRandomDate;
    private ViewGroup linearLayoutLastRandomDates;
    private HorizontalScrollView horizontalScrollView;
    private int paddingBetweenTextView_in_px;
	final private Helper helper = new Helper();

    String dateTypePref = "short";
    Boolean sameDateAsPrevious = Constants.DEFAULT_GENERATE_SAME_PREVIOUS_DATE;
    Long dateMinPref = Constants.DEFAULT_MIN_DATE_VALUE;
    Long dateMaxPref = Constants.DEFAULT_MAX_DATE_VALUE;

    private GregorianCalendar cal;

    ArrayList<Date> generatedDates = new ArrayList<Date>();

    private Date randomDate;

    int minDateDay;
    int minDateMonth;
    int minDateYear;
    int maxDateDay;
    int maxDateMonth;
    int maxDateYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cal = new GregorianCalendar();

        textViewRandomDate = (TextView) findViewById(R.id.textViewRandomDate);
        linearLayoutLastRandomDates = (ViewGroup) findViewById(R.id.lastRandomDates);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewLastRandomDates);

        // compute padding between textView in pixels
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 12 dp to pixels with rounding; for example, density 1.5 gives 18.5, which
        // truncates to 18 px.
        paddingBetweenTextView_in_px = (int) (12.0f * scale + 0.5f);

        // set some properties for textViewRandomDate
        ViewGroup.LayoutParams params;
        // The main date text gets layout weight 0.2 in portrait and 0.25 in landscape.
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f);
        else
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.25f);

        // set params to textViewRandomDate
        textViewRandomDate.setLayoutParams(params);
    }

    @Override
    protected int getLayoutResourceId(){
        return R.layout.activity_random_date;
    }

    @Override
    protected int getMenuId(){
        return R.menu.activity_random_date;
    }

    @Override
    protected int getRandomView(){
        return R.id.randomDateLayout;
    }

    @Override
    protected int getActivityString(int string){
        // Codes 1 to 3 select the reload, copy and clipboard texts; any other code falls back to
        // the app name.
        switch (string){
            case 1:
                string = R.string.trick_date_reload;
                break;
            case 2:
                string = R.string.trick_date_copy;
                break;
            case 3:
                string = R.string.i_date_copy_clipboard;
                break;
            default:
                string = R.string.app_name;
        }
        return(string);
    }

    @Override
    public void onStart() {
        super.onStart();

        // load the requested date type
        dateTypePref = preferences.getString("list_date_type", dateTypePref);

        // load the sameDateAsPrevious choice
        sameDateAsPrevious = preferences.getBoolean("checkbox_generate_same_previous_date", sameDateAsPrevious);

        // load min and max date
        dateMinPref = preferences.getLong("random_date_min_value", dateMinPref);
        dateMaxPref = preferences.getLong("random_date_max_value", dateMaxPref);

        // get corresponding year, month and day
        cal.setTimeInMillis(dateMinPref);
        minDateYear = cal.get(GregorianCalendar.YEAR);
        minDateMonth = cal.get(GregorianCalendar.MONTH);
        minDateDay = cal.get(GregorianCalendar.DAY_OF_MONTH);
        cal.setTimeInMillis(dateMaxPref);
        maxDateYear = cal.get(GregorianCalendar.YEAR);
        maxDateMonth = cal.get(GregorianCalendar.MONTH);
        maxDateDay = cal.get(GregorianCalendar.DAY_OF_MONTH);

        // set the single line property
        if (dateTypePref.equals("full")){
            // The full format can be long, so up to two lines are allowed; the other formats stay
            // on one line.
            textViewRandomDate.setSingleLine(false);
            textViewRandomDate.setMaxLines(2);
        }
        else{
            textViewRandomDate.setSingleLine(true);
            textViewRandomDate.setMaxLines(1);
        }

        // generate a random date at startup
        if (generateOnStart) {
            displayGenerateRandomItem();
            // Cleared so that later onStart calls, for example after returning from settings, do
            // not add another date.
            generateOnStart=false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // The ArrayList of Date is Serializable, which is why the unchecked cast on restore
        // matches what was stored.
        savedInstanceState.putSerializable(GENERATED_DATES, generatedDates);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the base class flags clearHistory, the saved list is dropped and a fresh date is
        // generated instead of restoring the old history.
        if (clearHistory){
            clearHistory(true);
            clearHistory = false;
        }
        else {
            generatedDates = (ArrayList<Date>) savedInstanceState.getSerializable(GENERATED_DATES);

            // Takes the most recent entry for the main display, so the saved list must hold at
            // least one date; an empty list throws here.
            Date lastGeneratedDate = generatedDates.get(generatedDates.size() - 1);
            randomDate = lastGeneratedDate;
            if (dateTypePref.equals("short")) {
                textViewRandomDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(lastGeneratedDate));
				// In short and full modes the history strip always uses the SHORT format, whatever
				// the main text shows.
				for(Date d: generatedDates){
					addDateToScrollView(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(d));
				}
            } else if (dateTypePref.equals("full")) {
                textViewRandomDate.setText(DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(lastGeneratedDate));
				for(Date d: generatedDates){
					addDateToScrollView(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(d));
				}
            } else if (dateTypePref.equals("days")) {
                // EEEE gives the full weekday name for the main text and E gives the abbreviated
                // one for the history.
                textViewRandomDate.setText(new SimpleDateFormat("EEEE").format(lastGeneratedDate));
				for(Date d: generatedDates){
                    addDateToScrollView(new SimpleDateFormat("E").format(d));
				}
            } else if (dateTypePref.equals("months")) {
                // MMMM gives the full month name and MMM gives the abbreviated one.
                textViewRandomDate.setText(new SimpleDateFormat("MMMM").format(lastGeneratedDate));
                for(Date d: generatedDates){
                    addDateToScrollView(new SimpleDateFormat("MMM").format(d));
                }
            }
            // The badge shows how many dates are in the restored history.
            badgeNbItems.setText(String.valueOf(generatedDates.size()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean enable = true;
        switch (item.getItemId()) {
		    // hamburger menu
		    case android.R.id.home:
                onBackPressed();
                break;
		    // menu item reload a random date
            case R.id.menu_reload_date:
                displayGenerateRandomItem();
                break;
		    // menu item clear history
            case R.id.menu_clear_history_date:
                clearHistory(true); 
                break;
		    // menu item copy date to clipboard
            case R.id.menu_copy_date:
                copyToClipBoard(String.valueOf(textViewRandomDate.getText()));
                break;
            // menu item help
            case R.id.menu_help_date:
                showDialog(1);
                break;
			// menu item Settings
            case R.id.menu_settings_date:
                startActivity(new Intent(this, PreferencesRandomDateActivity.class));
                break;
		    // default
            default:
                enable = super.onOptionsItemSelected(item);
                break;
        }
        return enable;
    }

    @Override
    public void displayGenerateRandomItem(){
        // generate a random date 
        String randomDateString = "";
        String randomDateShortString = "";
        int nbDay = 0;

        // generate a date between min and max dates
        if (dateTypePref.equals("full") || dateTypePref.equals("short")) {
            // set a gergorian calendar at minimum date
            cal.set(minDateYear, minDateMonth, minDateDay);

            // set a gregorian calendar at maximum date
            GregorianCalendar cal2 = new GregorianCalendar(maxDateYear, maxDateMonth, maxDateDay);

            // get the number of days between the min and max
            nbDay = helper.nbDaysBetween(cal2.getTimeInMillis(), cal.getTimeInMillis());

            // add a random number of day to the calendar
            int randomNumber = (int) (Math.random() * (nbDay + 1));
            cal.add(GregorianCalendar.DAY_OF_YEAR, randomNumber);
        }
        else{
            // generate a random month and day of week
            int randomMonth = (int) (Math.random() * 12) + 1;
            int randomDay = (int) (Math.random() * 7) + 1;
            // Days 1 to 7 of any one month fall on seven different weekdays, so every weekday is
            // equally likely; only the weekday or month name of this date is ever shown.
            cal.set(2000, randomMonth, randomDay);
        }

        Date randomDateTemp = cal.getTime();
        Boolean isSame = false;

        if (dateTypePref.equals("short")) {
            randomDateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(randomDateTemp);
            randomDateShortString = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(randomDateTemp);

            //check if the new random date is the same as the previous one (a range of a single
            //day has no other date to draw)
            if (randomDateTemp.equals(randomDate) && nbDay > 0)
                isSame = true;
        } else if (dateTypePref.equals("full")) {
            randomDateString = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(randomDateTemp);
            randomDateShortString = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(randomDateTemp);

            //check if the new random date is the same as the previous one (a range of a single
            //day has no other date to draw)
            if (randomDateTemp.equals(randomDate) && nbDay > 0)
                isSame = true;
        }

		if (dateTypePref.equals("days")) {
            randomDateString = new SimpleDateFormat("EEEE").format(randomDateTemp);
            randomDateShortString = new SimpleDateFormat("E").format(randomDateTemp);

            //check if date is the same as the previous one
            if (!(randomDate == null)){
                // In days mode a repeat means the same weekday name, not the same date, so two
                // different Mondays count as the same result.
                if (randomDateString.equalsIgnoreCase(new SimpleDateFormat("EEEE").format(randomDate)))
                    isSame = true;
            }
        }
        else if (dateTypePref.equals("months")){
            randomDateString = new SimpleDateFormat("MMMM").format(randomDateTemp);
            randomDateShortString = new SimpleDateFormat("MMM").format(randomDateTemp);

            //check if date is the same as the previous one
            if (!(randomDate == null)){
                if (randomDateString.equalsIgnoreCase(new SimpleDateFormat("MMMM").format(randomDate)))
                    isSame = true;
            }
        }

        //generate another item if it's the same as the previous one AND
        //the user doesn't want the same date twice in a row
        if (isSame && sameDateAsPrevious == false)
            displayGenerateRandomItem();
        else {
            // save random date to a list
            generatedDates.add(randomDateTemp);

            // show the new random date
            textViewRandomDate.setText(randomDateString);

            // add new random date to the ScrollView
            addDateToScrollView(randomDateShortString);

            //save as last Random date created
            randomDate = randomDateTemp;
            
            // update the badge item with the number of dates generated
            badgeNbItems.setText(String.valueOf(generatedDates.size()));
        }
    }

    // add a new textView to last random dates
    public void addDateToScrollView(String newRandomDate){
        textViewNewRandomDate = new TextView(this);
        textViewNewRandomDate.setText(String.valueOf(newRandomDate));
        textViewNewRandomDate.setTextAppearance(getApplicationContext(), R.style.lastRandomItem);
        textViewNewRandomDate.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        textViewNewRandomDate.setLayoutParams(lp);
        textViewNewRandomDate.setPadding(paddingBetweenTextView_in_px, 0, paddingBetweenTextView_in_px, 0);
        linearLayoutLastRandomDates.addView(textViewNewRandomDate);

        // force scroll to the right
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 300);
    }

    // clear history
    @Override
    public void clearHistory(Boolean generateNewItem) {
        // randomDate is left as it was, so the next draw is still checked against the last date
        // shown before clearing.
        generatedDates.clear();
        linearLayoutLastRandomDates.removeAllViews();
        Toast.makeText(getApplicationContext(), R.string.history_clear, Toast.LENGTH_SHORT).show();
        if (generateNewItem){
            displayGenerateRandomItem();
        }
    }

    @Override
    protected void copyToClipBoard() {
        copyToClipBoard(String.valueOf(textViewRandomDate.getText()));
    }
}
