package com.norvino.randomizer.dao;

import com.norvino.randomizer.entity.DrawingLotsItem;

import java.util.ArrayList;

/**
 * This interface defines how to manage a DrawingLotsItem instance in database.
 *
 */
public interface DrawingLotsItemDAO {
	/**
	 * Each NUM_COL_ value is the column's position in ALL_COLUMNS (id 0, name 1, is_active 2,
	 * fk_drawing_lots 3). Both must change together.
	 */
	public static final String TABLE_NAME = "table_drawing_lots_items";
	public static final String COL_ID = "id";
	public static final int NUM_COL_ID = 0;
	public static final String COL_IS_ACTIVE = "is_active";
	public static final int NUM_COL_IS_ACTIVE = 2;
	public static final String COL_NAME = "name";
	public static final int NUM_COL_NAME = 1;
	public static final String COL_FK_DRAWING_LOTS = "fk_drawing_lots";
	public static final int NUM_COL_FK_DRAWING_LOTS = 3;
	/**
	 * SQLite has no boolean type, so is_active is an INTEGER defaulting to 1, making new items
	 * active. fk_drawing_lots is a plain integer with no FOREIGN KEY clause, so the table itself
	 * does not remove items when their drawing lots is deleted.
	 */
	public static final String CREATE_TABLE_DRAWING_LOTS_ITEMS = "CREATE TABLE " + TABLE_NAME
			+ " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
			+ COL_NAME + " TEXT NOT NULL" + ", " + COL_IS_ACTIVE + " INTEGER NOT NULL DEFAULT 1"
			+ ", " + COL_FK_DRAWING_LOTS + " INTEGER NOT NULL" + ");";
	String[] ALL_COLUMNS = {COL_ID, COL_NAME, COL_IS_ACTIVE, COL_FK_DRAWING_LOTS};

	/**
	 * Save this drawingLotsItem to the database and return the newly created line's
	 * id.
	 *
	 * @param aDrawingLotsItem
	 *            the instance to save
	 * @return the new id
	 */
	public int save(DrawingLotsItem aDrawingLotsItem);

	/**
	 * Update the data of this instance in the database.
	 *
	 * @param aDrawingLotsItem
	 *            the instance to update
	 * @return true if successfully updated, false otherwise
	 */
	public boolean update(DrawingLotsItem aDrawingLotsItem);

	/**
	 * Delete this instance from the database.
	 *
	 * @param aDrawingLotsItem
	 *            the instance to delete
	 * @return true if successfully deleted, false otherwise
	 */
	public boolean delete(DrawingLotsItem aDrawingLotsItem);

	/**
	 * Load all the items from the given drawing lots id.
	 *
	 * @param drawingLotsId
	 * @param offset
	 * @param limit
	 * @param orderBy
	 * @return a list of the DrawingLotsItem instances of the drawingLots
	 */
	public ArrayList<DrawingLotsItem> getFromDrawingLots(int drawingLotsId, Integer offset, Integer limit, String orderBy);

	/**
	 * This method returns from database every active items associated to a drawing lots.
	 *
	 * @param drawingLotsId
	 *            the id of the drawing lots in database
	 * @return every active items associated to this drawing lots
	 */
	public ArrayList<DrawingLotsItem> getActiveFromDrawingLots(int drawingLotsId);

	/**
	 * This method enables every items of a drawing lots given its id.
	 *
	 * @param drawingLotsId
	 * @return the number of updated lines
	 */
	public int enableAll(int drawingLotsId);

	/**
	 * This method returns the drawing lots item that matches with the given id.
	 *
	 * @param id
	 *            the id
	 * @return the found drawing lots item
	 */
	public DrawingLotsItem getById(int id);
}
