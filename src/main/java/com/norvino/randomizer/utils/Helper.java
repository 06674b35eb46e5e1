package com.norvino.randomizer.utils;

/** Helper class to keep some constants and general methods in the correct location. */
public class Helper {
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, which fits in int arithmetic.
	 */
	public static final long MILLISECONDS_PER_DAY = 1000 * 60 * 60 * 24;
	
	/**
	 * Argument order doesn't matter. Partial days are truncated, so 36 hours gives 1.
	 */
	public int nbDaysBetween(final long d1, final long d2) {
	    return (int) ((Math.abs(d2 - d1)) / (MILLISECONDS_PER_DAY));
	}
	
}
