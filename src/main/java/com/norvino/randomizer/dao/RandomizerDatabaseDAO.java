package com.norvino.randomizer.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvino.randomizer.utils.RandomizerDataBase;

/**
 * Generic class inherited by DAO classes used to manage entities stored in
 * database.
 *
 *
 */
public abstract class RandomizerDatabaseDAO {

	private RandomizerDataBase randomizerDataBase = null;
	private SQLiteDatabase db = null;

	/**
	 * Constructor method.
	 *
	 * @param context
	 *            the application context
	 */
	public RandomizerDatabaseDAO(final Context context) {
		// Each DAO instance creates and owns its own database helper.
		this.randomizerDataBase = new RandomizerDataBase(context, null);
	}

	/**
	 * Opens the database in writing mode.
	 *
	 * @return the SQLiteDatabase instance opened
	 */
	public final SQLiteDatabase open() {
		this.db = this.randomizerDataBase.getWritableDatabase();
		return this.db;
	}

	/**
	 * Returns the SQLiteDatabase instance.
	 *
	 * @return the instance
	 */
	public final SQLiteDatabase getDb() {
		return this.db;
	}

	/**
	 * Closes the instance of SQLiteDatabase.
	 */
	public final void close() {
		// The field still references the closed database afterwards. Call open again before
		// further use.
		this.db.close();
	}
}
