package com.norvino.randomizer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.constants.Constants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows one random letter at a time and keeps every generated letter in a history row inside a
 * horizontal scroll view; the layout, menu and random view ids come from the overrides below.
 */
public class RandomLetterActivity extends RandomActivity {

	// Saving generated items
	private final String GENERATED_LETTERS = "generatedLetters";

	String letterTypePreference = "all";
	Boolean letterToUpperCase = Constants.DEFAULT_LETTER_TO_UPPERCASE;
	Boolean letterToItalic = Constants.DEFAULT_LETTER_TO_ITALIC;
	Boolean sameLetterAsPrevious = Constants.DEFAULT_GENERATE_SAME_PREVIOUS_LETTER;

	String randomLetter;
	ArrayList<String> generatedLetters = new ArrayList<String>();

	private TextView textViewRandomLetter;
	private HorizontalScrollView horizontalScrollView;
	private ViewGroup linearLayoutLastRandomLetters;

	int paddingBetweenTextView_in_px;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		textViewRandomLetter = (TextView) findViewById(R.id.textViewRandomLetter);
		linearLayoutLastRandomLetters = (ViewGroup) findViewById(R.id.lastRandomLetters);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewLastRandomLetters);

		float scale = getResources().getDisplayMetrics().density;
		// 12 dp converted to pixels, rounded to nearest: density 1.5 gives 12 * 1.5 + 0.5 = 18.5,
		// stored as 18. It is used as both left and right padding, so neighbouring history letters
		// sit 24 dp apart.
		paddingBetweenTextView_in_px = (int) (12 * scale + 0.5f);

		// Modify the start text if we are in landscape orientation or not
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Layout weight of the big letter: 0.20 in portrait, 0.25 in landscape.
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.20F);
			textViewRandomLetter.setLayoutParams(params);
		}
		else {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.25F);
			textViewRandomLetter.setLayoutParams(params);
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_random_letter;
	}

	@Override
	protected int getMenuId() {
		return R.menu.activity_random_letter;
	}

	@Override
	protected int getRandomView() {
		return R.id.randomLetterLayout;
	}

	@Override
	protected int getActivityString(int string) {

		// Slot 1 gives the reload hint, slot 2 gives 0 instead of a resource id, any other slot
		// gives the app name.
		int activityString = R.string.app_name;

		switch (string) {
		case 1:
			activityString = R.string.trick_letter_reload;
			break;

		case 2:
			activityString = 0;
			break;
		}

		return activityString;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Get the new version of the OTHER preferences, non-auto-update
		letterTypePreference = preferences.getString("list_letter_type", letterTypePreference);
		// Each read falls back to the current field value, so a missing key keeps what the field
		// already holds.
		letterToUpperCase = preferences.getBoolean("checkbox_letter_to_upper_case", letterToUpperCase);
		letterToItalic = preferences.getBoolean("checkbox_letter_to_italic", letterToItalic);
		sameLetterAsPrevious  = preferences.getBoolean("checkbox_generate_same_previous_letter", sameLetterAsPrevious);

		// Apply change after coming back from the "settings" Activity
		if (letterToItalic == true) {
			textViewRandomLetter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
		} else {
			textViewRandomLetter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
		}

		// Only generate a new number if the flag onStart is true, if not it means that the activity we just pause
		// is a "settings" activity
		if (generateOnStart == true) {
			displayGenerateRandomItem(); // Start the first generation of an item
			generateOnStart = false; // Put the flag back to false for next time we go on our settings activitites
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The saved list must hold at least one letter, because get(size - 1) on an empty list
		// throws.
		if (clearHistory == false) {
			// Copy the data of the History ArrayList to the original Array, to get them back when we get back from the preference activity
			generatedLetters = savedInstanceState.getStringArrayList(GENERATED_LETTERS);

			// Refresh the last item generated (load it from the history)
			String lastGeneratedLetter = generatedLetters.get(generatedLetters.size()-1);
			randomLetter = lastGeneratedLetter;
			textViewRandomLetter.setText(lastGeneratedLetter);

			// Reload the history
			for (String s : generatedLetters) {
				addLetterToScrollView(s);
			}
			
			badgeNbItems.setText(String.valueOf(generatedLetters.size()));
		}
		else {
			// Clearing with true also generates a fresh letter. The flag is then reset so the next
			// restore keeps the history.
			clearHistory(true);
			clearHistory = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Read back under the same key in onRestoreInstanceState.
		savedInstanceState.putStringArrayList(GENERATED_LETTERS, generatedLetters);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.menu_reload_letter:
			displayGenerateRandomItem();
			return true;

		case R.id.menu_clear_history_letter:
			clearHistory(true);
			return true;

		case R.id.menu_help_letter:
			showDialog(1);
			return true;

		case R.id.menu_settings_letter:
			startActivity(new Intent(this, PreferencesRandomLetterActivity.class));
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	/**
	 * The list and the history row are emptied together so the badge count and the visible letters
	 * stay in step.
	 */
	@Override
	public void clearHistory(Boolean generateNewItem) {

		// Remove the values of the letter history ArrayList
		generatedLetters.clear();

		// Remove the TextView in the ScrollView
		linearLayoutLastRandomLetters.removeAllViews();

		// Print a message saying that the user has cleared the history
		Toast.makeText(getApplicationContext(), R.string.history_clear, Toast.LENGTH_SHORT).show();
		
		if (generateNewItem) {
			displayGenerateRandomItem();
		}
	}

	/**
	 * "vowels", "consonants" and "alternate_vc" pick a subset. Any other value, including the
	 * default "all", draws from the full alphabet.
	 */
	public String generateRandomItem() {

		String letterToGenerate;

		if (letterTypePreference.equals("vowels")) {
			letterToGenerate = generateRandomVowel();
		}
		else if (letterTypePreference.equals("consonants")) {
			letterToGenerate = generateRandomConsonant();
		}
		// Alternate between vowels and consonants
		else if (letterTypePreference.equals("alternate_vc")) {
			// Before the first letter randomLetter is null, isVowel(null) is false, and so the
			// sequence opens with a vowel.
			if (isVowel(randomLetter)) {
				letterToGenerate = generateRandomConsonant();
			}
			else {
				letterToGenerate = generateRandomVowel();
			}
		} else {
			letterToGenerate = generateRandomLetter();
		}

		// Compared ignoring case because the previous letter may already be upper-cased while this
		// one is not yet. A repeat is redrawn by a recursive call that applies the whole selection
		// again.
		if (sameLetterAsPrevious == false) {
			if (letterToGenerate.equalsIgnoreCase(randomLetter)) {
				letterToGenerate = generateRandomItem();
			}
		}

		// Upper-casing comes after the repeat check, so it never affects which letter is chosen.
		if (letterToUpperCase == true) { 
			
			letterToGenerate = letterToGenerate.toUpperCase(Locale.getDefault());
		}
		
		return letterToGenerate;

	}
	
	@Override
	public void displayGenerateRandomItem() {

		// randomLetter must be assigned only after generateRandomItem returns, because generation
		// reads it as the previous letter.
		randomLetter = generateRandomItem();

		generatedLetters.add(randomLetter);
		textViewRandomLetter.setText(String.valueOf(randomLetter));
		
		addLetterToScrollView(randomLetter);
		
		badgeNbItems.setText(String.valueOf(generatedLetters.size()));
	}

	// Generate new text view to add in the linearlayout contained in the
	// scrollviex
	public void addLetterToScrollView(String newRandomLetter) {

		// Each history entry is a new TextView appended to the right end of the row.
		TextView textViewNewRandomLetter = new TextView(this);
		textViewNewRandomLetter.setText(String.valueOf(newRandomLetter));

		// Use the custom style for the TextView
		textViewNewRandomLetter.setTextAppearance(getApplicationContext(), R.style.lastRandomItem);

		// Center the text in the TextView
		textViewNewRandomLetter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// Define the LayoutParams of the TextView
		ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textViewNewRandomLetter.setLayoutParams(layoutparams);

		// Add the margin of the TextView
		textViewNewRandomLetter.setPadding(paddingBetweenTextView_in_px, 0, paddingBetweenTextView_in_px, 0);

		// Add the TextView to the layout of the scrollview
		linearLayoutLastRandomLetters.addView(textViewNewRandomLetter);

		// Slowly scroll to the end of the scrollview
		horizontalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 300 ms after posting, once the appended view is in the row, and scrolls to
				// the newest entry.
				horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 300);
	}

	public String generateRandomLetter() {

		int min = 0;
		int max = Constants.ALPHABET.length;
		int randomInt;

		// Math.random() is in [0, 1), so with n entries the index is 0 to n - 1 and never out of
		// bounds.
		randomInt = (int) (Math.random() * max) + min;
		String randomLetter = String.valueOf(Constants.ALPHABET[randomInt]);

		return randomLetter;
	}

	public String generateRandomVowel() { // Same as generateRandomLetter, just
		// need different min and max
		int min = 0;
		int max = Constants.VOWELS.length;
		int randomInt;

		randomInt = (int) (Math.random() * max) + min;
		String randomVowel = String.valueOf(Constants.VOWELS[randomInt]);

		return randomVowel;
	}

	public String generateRandomConsonant() { // Same as generateRandomLetter,
		// just need different min and max
		int min = 0;
		int max = Constants.CONSONANTS.length;
		int randomInt;

		randomInt = (int) (Math.random() * max) + min;
		String randomConsonant = String.valueOf(Constants.CONSONANTS[randomInt]);

		return randomConsonant;
	}

	/**
	 * Case-insensitive match against each vowel. A null or multi-character string returns false.
	 */
	public Boolean isVowel(String letter) {

		Boolean returns = false;

		for (char s : Constants.VOWELS) {
			if (String.valueOf(s).equalsIgnoreCase(letter)) {
				returns = true;
				break;
			}
		}
		return returns;
	}

	/**
	 * Letters have no copy action. The help slot 2 returns 0 to match.
	 */
	@Override
	protected void copyToClipBoard() {
	}
}
