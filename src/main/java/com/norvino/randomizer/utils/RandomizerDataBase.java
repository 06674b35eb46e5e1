package com.norvino.randomizer.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvino.randomizer.dao.DrawingLotsDAO;
import com.norvino.randomizer.dao.DrawingLotsItemDAO;

/**
 * SQLiteOpenHelper that creates and upgrades the on-device randomizer database.
 */
public class RandomizerDataBase extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database
    // version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "randomizer.db";

    /**
     * cursorFactory may be null to use default cursors.
     */
    public RandomizerDataBase(final Context context, final SQLiteDatabase.CursorFactory cursorFactory) {
        super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
    }

	@Override
    public final void onCreate(final SQLiteDatabase db) {
        // create_date defaults to Unix time in seconds, unlike the millisecond dates in
        // preferences. fk_drawing_lots refers to table_drawing_lots.id, but no constraint is
        // declared, so SQLite doesn't enforce the link.
        db.execSQL(DrawingLotsDAO.CREATE_TABLE_DRAWING_LOTS);
        db.execSQL(DrawingLotsItemDAO.CREATE_TABLE_DRAWING_LOTS_ITEMS);
    }

	@Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // simply drop any tables and recreate them as the most recent version
        db.execSQL("DROP TABLE IF EXISTS " + DrawingLotsDAO.TABLE_NAME + ";");
        db.execSQL("DROP TABLE IF EXISTS " + DrawingLotsItemDAO.TABLE_NAME + ";");
        // Any version bump discards every stored lot and item. Both tables are dropped before
        // onCreate, so recreation never hits an existing table.
        onCreate(db);
    }
}
