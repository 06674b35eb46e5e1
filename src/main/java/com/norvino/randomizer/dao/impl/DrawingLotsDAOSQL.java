package com.norvino.randomizer.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvino.randomizer.dao.DrawingLotsDAO;
import com.norvino.randomizer.dao.DrawingLotsItemDAO;
import com.norvino.randomizer.dao.RandomizerDatabaseDAO;
import com.norvino.randomizer.entity.DrawingLots;

import java.util.ArrayList;
import java.util.Date;

/**
 * Classe d'interaction entre l'application et la base de donnee
 * pour la table drawing_lots.
 *
 */
public class DrawingLotsDAOSQL extends RandomizerDatabaseDAO implements DrawingLotsDAO {

	/**
	 * The context is passed straight to RandomizerDatabaseDAO, which provides the database
	 * returned by getDb().
	 */
	public DrawingLotsDAOSQL(Context pContext) {
		super(pContext);
	}
	
	/**
	 * Sauvegarde d'un objet drawing lots dans la base de donnee
	 * @param drawingLots : l'objet drawing lots a sauvegarder
	 * @return : l'id de l'objet enregistrer
	 */
	@Override
	public final int save(DrawingLots drawingLots) {
		// Initialisation de l'objet values conçu à enregistrer dans la base
		ContentValues values = new ContentValues();
		values.put(COL_NAME, drawingLots.getName());
		values.put(COL_DESCRIPTION, drawingLots.getDescription());
		
        // Enregistrment
		int id = (int) getDb().insert(TABLE_NAME, null, values);
		return id;
	}
	
	/**
	 * Update d'un objet drawing dans la db
	 * @param drawingLots : l'objet drawing a mettre a jour 
	 * @return True si l'update c'est bien passe sinon false
	 */
	@Override
	public final boolean update(DrawingLots drawingLots) {
		boolean result = false;

		ContentValues values = new ContentValues();
		values.put(COL_NAME, drawingLots.getName());
		values.put(COL_DESCRIPTION, drawingLots.getDescription());
		
		// Modification
		result = (getDb().update(TABLE_NAME, values, COL_ID + " = ?" ,
				new String[] { String.valueOf(drawingLots.getId()) }) != 0);
		
		return result;
	}
	
	/**
	 * suprimer le tirage au sort en parametre
	 * @return True si le retrait c'est bien passe sinon False
	 */
	@Override
	public final boolean delete(DrawingLots drawingLots) {
		boolean result = false;
		
		// suppression du champs dans la db
		result = (getDb().delete(TABLE_NAME, COL_ID + " = ?",
				new String[] { String.valueOf(drawingLots.getId()) }) != 0);
		
		// suppresion des elements lie au tirage au sort
		getDb().delete(DrawingLotsItemDAO.TABLE_NAME, DrawingLotsItemDAO.COL_FK_DRAWING_LOTS + " = ?",
				new String[] { String.valueOf(drawingLots.getId()) });
		
		return result;
	}
	
 	/**
	 * recuperer un tirage au sort dans la db a partir de son id
	 * @return un objet drawing lots si l'id est dans la bd sinon null
	 */
	@Override
	public final DrawingLots getById(int id) {
		DrawingLots drawingLots = null;
		
        // cursorToDrawingLots reads columns by position, so ALL_COLUMNS must list id, name,
        // description and creation time in that order.
        Cursor c = getDb().query(TABLE_NAME,ALL_COLUMNS,
        		COL_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null, null );
        
        // si un resultat transformation du cursor en champs
        if(c.getCount()>0) {
        	c.moveToFirst();
        	drawingLots = cursorToDrawingLots(c);
        }
        c.close();
		
		return drawingLots;
	}
	
	/**
	 * Recupere tout les tirage au sort enregistrer dans la db
	 * @return un tableau d'objet drawing lots 
	 */
	@Override
	public final ArrayList<DrawingLots> getAll(Integer offset, Integer limit, String order) {
		ArrayList<DrawingLots> drawingLotsList = new ArrayList<DrawingLots>();
		
		String sqlOrder;
		String sqlLimit = "";
		
		if(offset == null && limit != null) {
			sqlLimit = String.valueOf(limit);
		} else if(offset != null && limit == null) {
			sqlLimit = String.valueOf(offset) + ", " + Long.MAX_VALUE;
		} else if(offset != null && limit != null) {
			sqlLimit = String.valueOf(offset) + ", " + String.valueOf(limit);
		}
		
		// With no order given, rows come back in id order.
		if(order == null) {
			sqlOrder = COL_ID;
		} else {
			sqlOrder = order;
		}
		
		
		// execute lecture 
        Cursor c = getDb().query(TABLE_NAME,ALL_COLUMNS, null,
        		null, null, null, sqlOrder + " COLLATE LOCALIZED ASC", sqlLimit);
        
        // si un resultat transformation du cursor en champs
        if(c.getCount()>0) {
        	c.moveToFirst();
        	while (!c.isAfterLast()) {
        		drawingLotsList.add(cursorToDrawingLots(c));
        		c.moveToNext();
        	}
        }
        c.close();
		
		return drawingLotsList;
	}
	
	/**
	 * Recupere a partir d'un cursor Columns equivalent 
	 * + recupere nombre d'items dans le tirage au sort
	 * @param c : le cursor a partir ou recuperer les donnees
	 * @return un objet drawing lots
	 */
	private DrawingLots cursorToDrawingLots(Cursor c) {
		DrawingLots drawingLots = new DrawingLots();

		drawingLots.setId(c.getInt(NUM_COL_ID));
		drawingLots.setName(c.getString(NUM_COL_NAME));
		drawingLots.setDescription(c.getString(NUM_COL_DESCRIPTION));
		// The column holds seconds since the epoch. The value is widened to long before
		// multiplying so it does not overflow: 1400000000 * 1000 exceeds the int range, but as a
		// long it gives 1400000000000 ms.
		long timeStamp = (long)c.getInt(NUM_COL_CREATE_DATE)*1000;
		drawingLots.setCreateDate(new Date(timeStamp));
		// Each mapped row runs two more count queries, so getAll makes two extra queries per
		// returned lot.
		drawingLots.setNbItems(this.getNumberItems(drawingLots));
		drawingLots.setNbActiveItems(this.getNumberActiveItems(drawingLots));

		return drawingLots;
	}
	
	/**
	 * Recupere tous les tirages au sort sous forme de cursor
	 */
	public final Cursor getAll() {
		// The id is aliased to _id because Android's CursorAdapter requires a column with that
		// name. The caller owns the returned cursor and must close it.
		String[] columnsCursor = new String[]{COL_ID + " AS _id", COL_NAME, COL_DESCRIPTION};
		Cursor cursor = getDb().query(TABLE_NAME, columnsCursor, null,
				null, null, null,"NAME COLLATE LOCALIZED ASC", null);
		return cursor;
	}

	/**
	 * donner le nombre de tirage au sort dans la base
	 * @return le nombre de tirage au sort present dans la base
	 */
	@Override
	public final int getCount() {
		// The count is taken from the number of rows the cursor returns.
		String countQuery = "SELECT * FROM " + TABLE_NAME;
		Cursor cursor = getDb().rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		
		return count;
	}
	
	/**
	 * Donne le nombre d'item dans un tirage au sort
	 * @param drawingLots : le tirage au sort en question
	 * @return le nombre de lot dans le tirage au sort
	 */
	@Override
	public final int getNumberItems(DrawingLots drawingLots) {
		String countQuery = "SELECT * FROM " + DrawingLotsItemDAO.TABLE_NAME + 
								" WHERE " + DrawingLotsItemDAO.COL_FK_DRAWING_LOTS + " = " + drawingLots.getId();
		Cursor cursor = getDb().rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		
		return count;
	}
	
	/**
	 * Donne le nombre d'item actif dans un tirage au sort
	 * @param drawingLots : le tirage au sort en question
	 * @return le nombre de lot actif dans le tirage au sort
	 */
	@Override
	public final int getNumberActiveItems(DrawingLots drawingLots) {
		String countQuery = "SELECT * FROM " + DrawingLotsItemDAO.TABLE_NAME + 
								" WHERE " + DrawingLotsItemDAO.COL_FK_DRAWING_LOTS + " = " + drawingLots.getId() +
								" AND " + DrawingLotsItemDAO.COL_IS_ACTIVE + " = 1";
		Cursor cursor = getDb().rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		
		return count;
	}
}
