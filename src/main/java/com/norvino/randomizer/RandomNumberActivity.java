package com.norvino.randomizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.constants.Constants;

import java.util.ArrayList;

/**
 * Shows a random integer from the inclusive range min to max stored in preferences and keeps a
 * history row. Tapping the header opens a dialog that edits the range in place.
 */
public class RandomNumberActivity extends RandomActivity {

	// Saving generated items
	private final String GENERATED_NUMBERS = "generated_numbers";
	private final String DIALOG_IS_SHOWING = "dialog_is_showing";

	/**
	 * These defaults, 0 and 10, match the fallbacks used in onStart and in dialogUpdatePref.
	 */
	int minNumberPreference = 0;
	int maxNumberPreference = 10;
	String numberTypePreference = "all";
	Boolean sameNumberAsPrevious = Constants.DEFAULT_GENERATE_SAME_PREVIOUS_NUMBER;

	protected int randomNumber;
	ArrayList<Integer> generatedNumbers = new ArrayList<Integer>();

	// Update the range of the RandomNumber Activity when tapping the header
	private AlertDialog prefUpdateDialog;

	private LinearLayout headerRandomNumberActivity;
	private TextView textViewMinNumberValue;
	private TextView textViewMaxNumberValue;
	private TextView textViewRandomNumber;
	private TextView textViewNewRandomNumber;
	private HorizontalScrollView horizontalScrollView;
	private ViewGroup linearLayoutLastRandomNumbers;

	private int paddingBetweenTextView_in_px;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headerRandomNumberActivity = (LinearLayout) findViewById(R.id.headerRandomNumberActivity);
		textViewMinNumberValue = (TextView) findViewById(R.id.textViewMinValue);
		textViewMaxNumberValue = (TextView) findViewById(R.id.textViewMaxValue);
		textViewRandomNumber = (TextView) findViewById(R.id.textViewRandomNumber);
		linearLayoutLastRandomNumbers = (ViewGroup) findViewById(R.id.lastRandomNumbers);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewLastRandomNumbers);

		float scale = getResources().getDisplayMetrics().density;
		paddingBetweenTextView_in_px = (int) (12 * scale + 0.5f);

		// Modify the start text if we are in landscape orientation or not
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.20F);
			textViewRandomNumber.setLayoutParams(params);
		}
		else {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.25F);
			textViewRandomNumber.setLayoutParams(params);
		}

		headerRandomNumberActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogUpdatePref();
			}
		});
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_random_number;
	}

	@Override
	protected int getMenuId() {
		return R.menu.activity_random_number;
	}

	@Override
	protected int getRandomView() {
		return R.id.randomNumberLayout;
	}

	@Override
	protected int getActivityString(int string) {

		int activityString = R.string.app_name;

		switch (string) {
		case 1:
			activityString = R.string.trick_number_reload;
			break;

		case 2:
			activityString = R.string.trick_number_copy;
			break;

		case 3:
			activityString = R.string.i_number_copy_clipboard;
			break;
		}

		return activityString;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Get the new version of the range preferences, if they're different than the current one
		minNumberPreference = 0;
		// The field was reset to 0 just above, so an empty stored string falls back to 0, not to
		// the previous range. Text that is not a number would make parseInt throw.
		String minNTemp = preferences.getString("random_number_min_value", String.valueOf(minNumberPreference));
		if (!minNTemp.equalsIgnoreCase("")) { // The stored value can be an empty String, which would make parseInt crash
			minNumberPreference = Integer.parseInt(minNTemp);
		}

		maxNumberPreference = 10;
		String maxNTemp = preferences.getString("random_number_max_value", String.valueOf(maxNumberPreference));
		if (!maxNTemp.equalsIgnoreCase("")) { // Same as above
			maxNumberPreference = Integer.parseInt(maxNTemp);
		}

		// Get the new version of the OTHER preferences, non-auto-update
		numberTypePreference = preferences.getString("list_number_type", numberTypePreference);
		// Missing keys keep the current field values.
		sameNumberAsPrevious = preferences.getBoolean("checkbox_generate_same_previous_number", sameNumberAsPrevious);

		// Apply change after coming back from the "settings" Activity
		textViewMinNumberValue.setText(String.valueOf(minNumberPreference) + " \u2264 ");
		// The header reads as "min ≤ " and " ≤ max" on each side of the number, matching the
		// inclusive range.
		textViewMaxNumberValue.setText(" \u2264 " + String.valueOf(maxNumberPreference));

		// Only generate a new number if the flag onStart is true, if not it means that the activity we just pause
		// is a "settings" activity
		if (generateOnStart == true) {
			displayGenerateRandomItem(); // Start the first generation of an item
			generateOnStart = false; // Put the flag back to false for next time we go on our settings activitites
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The saved history must hold at least one number, because get(size - 1) on an empty list
		// throws. The dialog is reopened here and not in onCreate.
		super.onRestoreInstanceState(savedInstanceState);

		// No need to call the "dialogUpdatePref()" in "onCreate()" because we call it in "onRestoreInstanceState()"
		// if restored
		if (clearHistory == false) {
			// Copy the data of the History ArrayList to the original Array, to get them back when we get back from the preference activity
			generatedNumbers = savedInstanceState.getIntegerArrayList(GENERATED_NUMBERS);

			// Refresh the last number generated (load it from the history)
			int lastGeneratedNumber = generatedNumbers.get(generatedNumbers.size() - 1);
			textViewRandomNumber.setText(String.valueOf(lastGeneratedNumber));

			randomNumber = lastGeneratedNumber;

			// Reload the history
			for (int s : generatedNumbers) {
				addNumberToScrollView(s);
			}
			
			badgeNbItems.setText(String.valueOf(generatedNumbers.size()));
		}
		else {
			clearHistory(true);
			clearHistory = false;
		}

		// Reopen the dialog if it was open
		Boolean prefDialogisShowing = savedInstanceState.getBoolean(DIALOG_IS_SHOWING);
		// getBoolean returns false for a missing key, so the dialog reopens only when it was saved
		// as showing.
		if (prefDialogisShowing) {
			dialogUpdatePref();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putIntegerArrayList(GENERATED_NUMBERS, generatedNumbers);

		// The dialog is dismissed as the state is saved. Only a flag survives, and the dialog is
		// rebuilt from it on restore.
		if (prefUpdateDialog != null && prefUpdateDialog.isShowing()) {
			savedInstanceState.putBoolean(DIALOG_IS_SHOWING, true);
			prefUpdateDialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.menu_reload_number:
			displayGenerateRandomItem();
			return true;

		case R.id.menu_clear_history_number:
			clearHistory(true);
			return true;

		case R.id.menu_copy_number:
			copyToClipBoard(String.valueOf(randomNumber));
			return true;

		case R.id.menu_help_number:
			showDialog(1);
			return true;

		case R.id.menu_settings_number:
			startActivity(new Intent(this, PreferencesRandomNumberActivity.class));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public int generateRandomNumber(int min, int max) {

		// Inclusive of both ends: min 3, max 7 gives span 7 + 1 - 3 = 5, an offset of 0 to 4, and
		// a result of 3 to 7.
		int randomNumber = (int) (Math.random() * (max + 1 - min)) + min;

		// Keep only odd or even numbers according to the settings
		if (numberTypePreference.equals("odd")) {
			// Redraws until the parity matches. The range must contain a number of that parity, or
			// the retries never end. % 2 gives -1 for odd negatives, which is non-zero, so
			// negative ranges work too.
			while(randomNumber % 2 == 0) {
				randomNumber = generateRandomNumber(min, max);
			}
		}
		else if (numberTypePreference.equals("even")) {
			while(randomNumber % 2 != 0) {
				randomNumber = generateRandomNumber(min, max);
			}
		}

		if (sameNumberAsPrevious == false) {
			// this.randomNumber is the field holding the previous result, since the local variable
			// shadows it. Before the first draw the field is 0, so 0 is redrawn then as well.
			if (randomNumber == this.randomNumber) {
				randomNumber = generateRandomNumber(min, max);
			}
		}

		return randomNumber;
	}

	@Override
	public void displayGenerateRandomItem() {

		// The field is assigned only after the call, because generation compares against its old
		// value.
		randomNumber = generateRandomNumber(minNumberPreference, maxNumberPreference);

		generatedNumbers.add(randomNumber);
		textViewRandomNumber.setText(String.valueOf(randomNumber));

		addNumberToScrollView(randomNumber);

		badgeNbItems.setText(String.valueOf(generatedNumbers.size()));
	}

	// Generate new text view to add in the linearlayout contained in the
	// scrollviex
	public void addNumberToScrollView(int newRandomNumber) {

		// Define the TextView of the new number
		textViewNewRandomNumber = new TextView(this);

		// The field points to the newest view only. Earlier views stay in the row.
		textViewNewRandomNumber.setText(String.valueOf(newRandomNumber));

		// Use the custom style for the TextView
		textViewNewRandomNumber.setTextAppearance(getApplicationContext(), R.style.lastRandomItem);

		// Center the text in the TextView
		textViewNewRandomNumber.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// Define the LayoutParams of the TextView
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textViewNewRandomNumber.setLayoutParams(layoutParams);

		// Add the margin of the TextView
		textViewNewRandomNumber.setPadding(paddingBetweenTextView_in_px, 0, paddingBetweenTextView_in_px, 0);

		// Add the TextView to the layout of the scrollview
		linearLayoutLastRandomNumbers.addView(textViewNewRandomNumber);

		// Slowly scroll to the end of the scrollview
		horizontalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 300);
	}

	@Override
	public void clearHistory(Boolean generateNewItem) {

		// Remove the values of the number history ArrayList
		generatedNumbers.clear();

		// Remove the TextView in the ScrollView
		linearLayoutLastRandomNumbers.removeAllViews();

		// Print a message saying that the user has cleared the history
		Toast.makeText(getApplicationContext(), R.string.history_clear, Toast.LENGTH_SHORT).show();

		if (generateNewItem) {
			displayGenerateRandomItem();
		}
	}

	@Override
	protected void copyToClipBoard() {

		// Copies the number currently shown, as a decimal string.
		copyToClipBoard(String.valueOf(randomNumber));
	}

	// Used when changing the range manually from the Main panel
	protected void dialogUpdatePref() {

		// The edit fields start from the stored strings, with the same "0" and "10" fallbacks as
		// onStart.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogUpdatePrefView = inflater.inflate(R.layout.dialog_update_pref_number, null);

		final EditText editTextPrefMinNumber = (EditText) dialogUpdatePrefView.findViewById(R.id.editTextPrefMinNumber);
		final String currentMinValue = preferences.getString("random_number_min_value", String.valueOf(0));

		editTextPrefMinNumber.setText(currentMinValue);

		final TextView editTextPrefMaxNumber = (TextView) dialogUpdatePrefView.findViewById(R.id.editTextPrefMaxNumber);
		final String currentMaxValue = preferences.getString("random_number_max_value", String.valueOf(10));

		editTextPrefMaxNumber.setText(currentMaxValue);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_notice).setTitle(R.string.cat_title_about_number).setView(dialogUpdatePrefView)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Replaced below by a listener that doesn't always dismiss the dialog
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setNeutralButton(R.string.more_options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed first, then the full preferences screen opens. Its values are picked
				// up again in onStart.
				prefUpdateDialog.dismiss(); // get rid of this dialog
				startActivity(new Intent(getApplicationContext(), PreferencesRandomNumberActivity.class));
			}
		});

		prefUpdateDialog = builder.create();
		prefUpdateDialog.show();

		/*
		 * The positive button only exists once the dialog is shown. Its listener is replaced so that
		 * the dialog stays open and shows a toast when the entered range is invalid.
		 */
		prefUpdateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String newMinValue = editTextPrefMinNumber.getText().toString();
				String newMaxValue = editTextPrefMaxNumber.getText().toString();

				// An empty field keeps the dialog open and shows a toast.
				if (TextUtils.isEmpty(newMinValue) || TextUtils.isEmpty(newMaxValue)) {
					Toast.makeText(getApplicationContext(), R.string.e_min_random_number_value, Toast.LENGTH_SHORT).show();
				}
				else {
					int newMinValueInt, newMaxValueInt;
					try {
						newMinValueInt = Integer.parseInt(newMinValue);
						newMaxValueInt = Integer.parseInt(newMaxValue);
					} catch (NumberFormatException e) {
						// A lone minus sign or a number too large for an int is refused like an empty field.
						Toast.makeText(getApplicationContext(), R.string.e_min_random_number_value, Toast.LENGTH_SHORT).show();
						return;
					}
					int currentMinValueInt, currentMaxValueInt;

					// A stored empty string falls back to 0 and 10 here, just as in onStart.
					if (TextUtils.isEmpty(currentMinValue)) {
						currentMinValueInt = 0;
					}
					else {
						currentMinValueInt = Integer.parseInt(currentMinValue);
					}

					if (TextUtils.isEmpty(currentMaxValue)) {
						currentMaxValueInt = 10;
					}
					else {
						currentMaxValueInt = Integer.parseInt(currentMaxValue);
					}

					// Unchanged values just close the dialog, invalid ones keep it open with a toast
					if (currentMinValueInt == newMinValueInt && currentMaxValueInt == newMaxValueInt) {
						prefUpdateDialog.dismiss();
					}
					else if (newMinValueInt + 2 >= newMaxValueInt) { // max must exceed min by at least 3
						// Min 1 with max 3 gives 3 >= 3 and is rejected. Min 1 with max 4 passes,
						// so an accepted range has at least four values, which includes both odd
						// and even numbers.
						Toast.makeText(getApplicationContext(), R.string.e_min_random_number_value, Toast.LENGTH_SHORT).show();
					}
					else {
						// Save the new range in the SharedPreferences

						preferences.edit().putString("random_number_min_value", newMinValue).commit();
						// Stored as the typed strings, because onStart reads them back with
						// getString and parseInt.
						preferences.edit().putString("random_number_max_value", newMaxValue).commit();
						
						// Set directly because onStart does not run when this dialog closes.
						minNumberPreference = newMinValueInt;
						maxNumberPreference = newMaxValueInt;

						// Comes after the fields are updated, so the item generated by
						// clearHistory(true) already uses the new range.
						if (preferences.getBoolean("checkbox_auto_clear_history", false)) {
							clearHistory(true);
						}

						// Shows the typed text as entered: "05" stays "05" here while the range
						// uses 5.
						textViewMinNumberValue.setText(newMinValue + " \u2264 ");
						textViewMaxNumberValue.setText(" \u2264 " + newMaxValue);

						prefUpdateDialog.dismiss();
					}
				}
			}
		});

	}

}
