package com.norvino.randomizer.dao;

import com.norvino.randomizer.entity.DrawingLots;

import java.util.ArrayList;

/**
 * This interface defines how to manage a DrawingLots instance in database.
 *
 */
public interface DrawingLotsDAO {
	/**
	 * Each NUM_COL_ value is the column's position in ALL_COLUMNS (id 0, name 1, description 2,
	 * create_date 3). Reordering either one misreads cursors built from ALL_COLUMNS.
	 */
	public static final String TABLE_NAME = "table_drawing_lots";
	public static final String COL_ID = "id";
	public static final int NUM_COL_ID = 0;
	public static final String COL_CREATE_DATE = "create_date";
	public static final int NUM_COL_CREATE_DATE = 3;
	public static final String COL_DESCRIPTION = "description";
	/**
	 * The schema declares plain TEXT, so neither size limit is enforced by the table.
	 */
	public static final int COL_DESCRIPTION_SIZE = 150;
	public static final int NUM_COL_DESCRIPTION = 2;
	public static final String COL_NAME = "name";
	public static final int COL_NAME_SIZE = 50;
	public static final int NUM_COL_NAME = 1;
	/**
	 * AUTOINCREMENT ids are never reused after deletion. create_date defaults to Unix seconds in
	 * UTC from strftime('%s','now'), stored as an INTEGER.
	 */
	public static final String CREATE_TABLE_DRAWING_LOTS = "CREATE TABLE " + TABLE_NAME
			+ " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
			+ COL_NAME + " TEXT NOT NULL" + ", " + COL_DESCRIPTION + " TEXT"
			+ ", " + COL_CREATE_DATE + " INTEGER NOT NULL DEFAULT (strftime('%s','now'))"
			+ " );";
	String[] ALL_COLUMNS = {COL_ID, COL_NAME, COL_DESCRIPTION, COL_CREATE_DATE};

	/**
	 * Save this instance to the database and return the newly created line's
	 * id.
	 *
	 * @param aDrawingLots
	 *            the instance to save
	 * @return the new id
	 */
	public int save(DrawingLots aDrawingLots);

	/**
	 * Update the data of this instance in the database.
	 *
	 * @param aDrawingLots
	 *            the instance to update
	 * @return true if successfully updated, false otherwise
	 */
	public boolean update(DrawingLots aDrawingLots);

	/**
	 * Delete this instance from the database.
	 *
	 * @param aDrawingLots
	 *            the instance to delete
	 * @return true if successfully deleted, false otherwise
	 */
	public boolean delete(DrawingLots aDrawingLots);

	/**
	 * Return all the drawing lots in database.
	 *
	 * @param offset
	 * @param limit
	 * @param orderBy
	 *
	 * @return a list of the DrawingLots instances in the database
	 */
	public ArrayList<DrawingLots> getAll(Integer offset, Integer limit, String orderBy);

	/**
	 * Returns the number of items in this drawing lots, active or not.
	 */
	public int getNumberItems(DrawingLots aDrawingLots);
	/**
	 * Returns the number of active items in this drawing lots
	 *
	 * @return
	 */
	public int getNumberActiveItems(DrawingLots aDrawingLots);

	/**
	 * Returns the drawing lots matching the id.
	 *
	 * @param id
	 *            the id
	 * @return the found drawing lots
	 */
	public DrawingLots getById(int id);

	/**
	 * Return the total number of drawing lots available.
	 *
	 * @return
	 */
	public int getCount();
}
