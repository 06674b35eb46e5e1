/*
 * Generates random letters one at a time, shows the latest large and appends each to a
 * horizontally scrolling history strip with a count badge. Letter preferences are read in onStart.
 * Generation runs there only after a fresh creation or after onRestart has cleared the history, so
 * the letter follows the current settings. displayGenerateRandomItem is the single path that
 * creates a letter: generateRandomItem picks it, then the list, main text, strip and badge are
 * updated together. The history list is saved in the instance state and replayed into the strip on
 * restore, unless the shared clearHistory flag asks for a fresh start.
 */
package com.norvino.randomizer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.constants.Constants;

import java.util.ArrayList;
import java.util.Locale;

public class RandomPasswordActivity extends RandomActivity {

	private TextView textViewRandomPassword;
	private ViewGroup linearLayoutLastRandomPasswords;
	private HorizontalScrollView horizontalScrollView;

	/**
	 * Horizontal padding in pixels for each history entry, set once in onCreate from 12
	 * density-independent pixels.
	 */
	int paddingBetweenTextView_in_px;
	/**
	 * Last generated letter; generateRandomItem compares against it, so it must still hold the
	 * previous value while a new one is picked.
	 */
	String randomPassword;
	/**
	 * Static so it outlives this instance; when set, the next restore or restart discards the
	 * history instead of rebuilding it, then resets the flag.
	 */
	protected static Boolean clearHistory = false;

	private final String GENERATED_PASSWORDS = "generatedPasswords";

	/**
	 * True only when onCreate ran without saved state, or after onRestart cleared history; onStart
	 * consumes it, so a rotation does not add a letter.
	 */
	Boolean generateOnStart = false;

	String letterTypePreference = "all";
	Boolean letterToUpperCase = Constants.DEFAULT_LETTER_TO_UPPERCASE;
	Boolean letterToItalic = Constants.DEFAULT_LETTER_TO_ITALIC;
	Boolean sameLetterAsPrevious = Constants.DEFAULT_GENERATE_SAME_PREVIOUS_LETTER;

	/**
	 * Every letter shown since the last clear, oldest first; the last entry is the one on screen.
	 */
	ArrayList<String> generatedPasswords = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		textViewRandomPassword = (TextView) findViewById(R.id.textViewRandomPassword);
		linearLayoutLastRandomPasswords = (ViewGroup) findViewById(R.id.lastRandomPasswords);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewLastRandomPasswords);

		float scale = getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel: at density 1.5, 12 * 1.5 + 0.5 = 18.5, cast to 18.
		paddingBetweenTextView_in_px = (int) (12 * scale + 0.5f); // convertis
 
		// The big letter gets a layout weight of 0.2 in portrait and 0.25 in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f);
			textViewRandomPassword.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.25f);
			textViewRandomPassword.setLayoutParams(params);
		}

		if (savedInstanceState == null) {
			generateOnStart = true;
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_random_password;
	}

	@Override
	protected int getMenuId() {
		return R.menu.activity_random_password;
	}

	@Override
	protected int getRandomView() {
		return R.id.randomPasswordLayout;
	}

	@Override
	protected int getActivityString(int string) {
		int titleId;
		switch (string) {
		case 1:
			titleId = R.string.trick_password_reload;
			break;
		case 2:
			titleId = R.string.trick_password_copy;
			break;
		case 3:
			titleId = R.string.i_password_copy_clipboard;
			break;

		default:
			titleId = R.string.app_name;
			break;
		}
		return titleId;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The letter options are read under the letter screen's keys, as RandomLetterActivity does.
		letterTypePreference = preferences.getString("list_letter_type", letterTypePreference);
		letterToUpperCase = preferences.getBoolean("checkbox_letter_to_upper_case", letterToUpperCase);
		sameLetterAsPrevious = preferences.getBoolean("checkbox_generate_same_previous_letter", sameLetterAsPrevious);
		// Generation waits until the preferences above are loaded, so the first letter already
		// obeys them.
		if (generateOnStart) {
			displayGenerateRandomItem();
			generateOnStart = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putStringArrayList(GENERATED_PASSWORDS,
				generatedPasswords);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A pending clear wins over the saved list: history is wiped and one new letter is
		// generated.
		if (clearHistory) {
			clearHistory(true);
			clearHistory = false;
		} else {
			generatedPasswords = savedInstanceState
					.getStringArrayList(GENERATED_PASSWORDS);
			// The saved list must hold at least one letter here; its last entry becomes the
			// current one.
			String lastGeneratedPassword = generatedPasswords.get(generatedPasswords.size() - 1);
			randomPassword = lastGeneratedPassword;
			textViewRandomPassword.setText(randomPassword);
			// Entries are replayed oldest first so the strip order matches the list.
			for (String s : generatedPasswords) {
				addPasswordToScrollView(s);
			}
			badgeNbItems.setText(String.valueOf(generatedPasswords.size()));
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStart runs right after onRestart, so setting generateOnStart here makes onStart
		// generate one letter with freshly read preferences.
		if (clearHistory) {
			clearHistory(false);
			generateOnStart = true;
			clearHistory = false;			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		case R.id.menu_reload_password:
			displayGenerateRandomItem();
			result = true;
			break;
		case R.id.menu_clear_history_password:
			clearHistory(true);
			result = true;
			break;
		case R.id.menu_copy_password:
			copyToClipBoard(randomPassword);
			result = true;
			break;
		case R.id.menu_help_password:
			showDialog(1);
			result = true;
			break;
		case R.id.menu_settings_password:
			startActivity(new Intent(this,
					PreferencesRandomPasswordActivity.class));
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public String generateRandomItem() {
		String random;
		// Any value other than the three named types, including the default "all", draws from the
		// whole alphabet.
		if (letterTypePreference.equals("vowels")) {
			random = generateRandomVowel();
		} else if (letterTypePreference.equals("consonants")) {
			random = generateRandomConsonant();
		} else if (letterTypePreference.equals("alternate_vc")) {
			// On the very first call randomPassword is null; equalsIgnoreCase(null) is false, so
			// isVowel returns false and a vowel is picked.
			if (isVowel(randomPassword)) {
				random = generateRandomConsonant();
			} else {
				random = generateRandomVowel();
			}
		} else {
			random = generateRandomLetter();
		}
		// A repeat of the previous letter is redrawn by recursion until it differs; case is
		// ignored because the stored letter may already be upper-cased.
		if (!sameLetterAsPrevious) {
			if (random.equalsIgnoreCase(randomPassword)) {
				random = generateRandomItem();
			}			
		}
		// Upper-casing comes last so the repeat check above works on the raw letter.
		if (letterToUpperCase) {
			random = random.toUpperCase(Locale.getDefault());
		}
		return random;

	}

	@Override
	public void displayGenerateRandomItem() {
		// Picked before the list is updated so generateRandomItem still compares against the
		// previous letter.
		randomPassword = generateRandomItem();
		generatedPasswords.add(randomPassword);
		textViewRandomPassword.setText(String.valueOf(randomPassword));
		addPasswordToScrollView(randomPassword);
		badgeNbItems.setText(String.valueOf(generatedPasswords.size()));
	}

	public void addPasswordToScrollView(String newRandomLetter) {
		TextView textViewNewRandomLetter = new TextView(this);
		textViewNewRandomLetter.setText(String.valueOf(newRandomLetter));
		textViewNewRandomLetter.setTextAppearance(getApplicationContext(),
				R.style.lastRandomItem);
		textViewNewRandomLetter.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		textViewNewRandomLetter.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textViewNewRandomLetter.setPadding(paddingBetweenTextView_in_px, 0,
				paddingBetweenTextView_in_px, 0);
		linearLayoutLastRandomPasswords.addView(textViewNewRandomLetter);

		// Delaying the scroll by 300 ms gives the new child time to be laid out, so the scroll
		// reaches the strip's new right end.
		horizontalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 300L);
	}

	@Override
	public void clearHistory(Boolean generateNewItem) {
		generatedPasswords.clear();
		linearLayoutLastRandomPasswords.removeAllViews();
		Toast.makeText(getApplicationContext(), R.string.history_clear,
				Toast.LENGTH_SHORT).show();
		if (generateNewItem) {
			displayGenerateRandomItem();
		}
	}

	public String generateRandomLetter() {
		int nbLetter = Constants.ALPHABET.length;
		// Math.random() is in [0, 1), so the cast gives 0 to length - 1: with a length of 26,
		// 0.999 * 26 = 25.97 becomes index 25.
		int randomInt = (int) (Math.random() * nbLetter);
		String randomLetter = String.valueOf(Constants.ALPHABET[randomInt]);
		return randomLetter;
	}

	public String generateRandomVowel() {
		int nbLetter = Constants.VOWELS.length;
		int randomInt = (int) (Math.random() * nbLetter);
		String randomVowel = String.valueOf(Constants.VOWELS[randomInt]);
		return randomVowel;
	}

	public String generateRandomConsonant() {
		int nbLetter = Constants.CONSONANTS.length;
		int randomInt = (int) (Math.random() * nbLetter);
		String randomConsonant = String.valueOf(Constants.CONSONANTS[randomInt]);
		return randomConsonant;
	}

	public Boolean isVowel(String letter) {
		Boolean returns = false;
		for (char s : Constants.VOWELS) {
			// Compared case-insensitively so an upper-cased previous letter is still recognised; a
			// null letter never matches.
			if (String.valueOf(s).equalsIgnoreCase(letter)) {
				returns = true;
				break;
			}
		}
		return returns;
	}

	@Override
	protected void copyToClipBoard() {
		copyToClipBoard(randomPassword);
	}

}
