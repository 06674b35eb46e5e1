/*
 * Holds the default values the settings fall back to and the character sets the random screens
 * pick from. Nothing here is computed, and the private constructor keeps the class from being
 * instantiated.
 */
package com.norvino.randomizer.constants;

/**
 * Default values of the preferences and the characters the random screens draw from.
 */
public final class Constants {

	// Shared by every random screen
	public static final Boolean DEFAULT_AUTO_RELOAD = false;
	/**
	 * Milliseconds; must be one of the reloadIntervalValues entries.
	 */
	public static final long DEFAULT_RELOAD_EVERY = 30000;
	public static final Boolean DEFAULT_SHAKE_TO_RANDOM = false;
	public static final Boolean DEFAULT_DISPLAY_BADGE_GENERATED_ITEM = true;

	// Same item twice in a row
	public static final Boolean DEFAULT_GENERATE_SAME_PREVIOUS_NUMBER = false;
	public static final Boolean DEFAULT_GENERATE_SAME_PREVIOUS_LETTER = false;
	public static final Boolean DEFAULT_GENERATE_SAME_PREVIOUS_COLOR = false;
	public static final Boolean DEFAULT_GENERATE_SAME_PREVIOUS_DATE = false;

	// Letters
	public static final Boolean DEFAULT_LETTER_TO_UPPERCASE = true;
	public static final Boolean DEFAULT_LETTER_TO_ITALIC = false;

	/**
	 * Epoch milliseconds of 2000-01-01 and 2030-01-01 (UTC).
	 */
	public static final Long DEFAULT_MIN_DATE_VALUE = 946684800000L;
	public static final Long DEFAULT_MAX_DATE_VALUE = 1893456000000L;

	// Drawing lots
	public static final Boolean DEFAULT_DRAWING_LOTS_WITH_THROW_IN = false;

	/**
	 * The 26 letters in order, so a random index from 0 to 25 picks each letter with equal chance.
	 */
	public static final char[] ALPHABET = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
			'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
	/**
	 * 'y' counts as a vowel and CONSONANTS leaves it out, so the two sets cover the alphabet with
	 * no overlap: 6 + 20 = 26.
	 */
	public static final char[] VOWELS = { 'a', 'e', 'i', 'o', 'u', 'y' };
	public static final char[] CONSONANTS = { 'b', 'c', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'p', 'q',
			'r', 's', 't', 'v', 'w', 'x', 'z' };

	/**
	 * The sixteen hexadecimal digits a "#RRGGBB" colour is built from.
	 */
	public static final char[] COLOR_ITEM = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
			'D', 'E', 'F' };

	/**
	 * Private, so the class serves only as a holder of constants.
	 */
	private Constants() {
	}
}
