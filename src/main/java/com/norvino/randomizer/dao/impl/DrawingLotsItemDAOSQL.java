package com.norvino.randomizer.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvino.randomizer.dao.DrawingLotsItemDAO;
import com.norvino.randomizer.dao.RandomizerDatabaseDAO;
import com.norvino.randomizer.entity.DrawingLotsItem;

import java.util.ArrayList;

public class DrawingLotsItemDAOSQL extends RandomizerDatabaseDAO implements DrawingLotsItemDAO {

	public DrawingLotsItemDAOSQL(Context pContext) {
		super(pContext);
	}
	
	/**
	 * Sauvegarde d'un objet drawing item dans la base de donnee
	 * @param drawingLotsItem : l'objet drawing item a sauvegarder
	 * @return : l'id de l'objet enregistrer
	 */
	@Override
	public final int save(DrawingLotsItem drawingLotsItem) {
		// Initialisation de l'objet values conçu à enregistrer dans la base
		ContentValues values = new ContentValues();
		values.put(COL_NAME, drawingLotsItem.getName());
		// is_active is not set here, so a new item gets the column's default value.
		values.put(COL_FK_DRAWING_LOTS, drawingLotsItem.getDrawingLotsId());
		
        // Enregistrment
		int id = (int) getDb().insert(TABLE_NAME, null, values);
		return id;
	}
	
	/**
	 * Update d'un objet drawing item dans la db
	 * @param drawingLotsItem : l'objet drawing item a mettre a jour 
	 * @return True si l'update c'est bien passe sinon false
	 */
	@Override
	public final boolean update(DrawingLotsItem drawingLotsItem) {
		boolean result = false;

		ContentValues values = new ContentValues();
		values.put(COL_NAME, drawingLotsItem.getName());
		// The owning lot (fk_drawing_lots) is never changed by update. The boolean is bound as 1
		// or 0, which matches what cursorToDrawingLotsItem reads.
		values.put(COL_IS_ACTIVE, drawingLotsItem.isActive());
		
		// Modification
		result = (getDb().update(TABLE_NAME, values, COL_ID + " = ?" ,
				new String[] { String.valueOf(drawingLotsItem.getId()) }) != 0);
		
		return result;
	}
	
	/**
	 * suprimer le drawing item en parametre
	 * @return True si le retrait c'est bien passe sinon False
	 */
	@Override
	public final boolean delete(DrawingLotsItem drawingLotsItem) {
		boolean result = false;
		
		// suppression du champs dans la db
		result = (getDb().delete(TABLE_NAME, COL_ID + " = ?",
				new String[] { String.valueOf(drawingLotsItem.getId()) }) != 0);

		return result;
	}
	
 	/**
	 * recuperer un drawing item dans la db a partir de son id
	 * @return un objet drawing item si l'id est dans la bd sinon null
	 */
	@Override
	public final DrawingLotsItem getById(int id) {
		DrawingLotsItem drawingLotsItem = null;
		
        // cursorToDrawingLotsItem reads columns by position: id, name, is_active, fk_drawing_lots.
        Cursor c = getDb().query(TABLE_NAME,ALL_COLUMNS,
        		COL_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null );
        
        // si un resultat transformation du cursor en champs
        if(c.getCount()>0) {
        	c.moveToFirst();
        	drawingLotsItem = cursorToDrawingLotsItem(c);
        }
        c.close();
		
		return drawingLotsItem;
	}
	
	/**
	 * Recupere tout les drawing item enregistrer dans la db
	 * @return un tableau d'objet drawing item 
	 */
	@Override
	public final ArrayList<DrawingLotsItem> getFromDrawingLots(int drawingLotsId, Integer offset, Integer limit, String order) {
		ArrayList<DrawingLotsItem> drawingLotsItemList = new ArrayList<DrawingLotsItem>();
		
		String sqlLimit = "";
		
		// The offset/limit rule is the same as in DrawingLotsDAOSQL.getAll: "offset, limit" means
		// skip offset rows, then return up to limit rows; with no limit every row after the offset.
		if(offset == null && limit != null) {
			sqlLimit = String.valueOf(limit);
		} else if(offset != null && limit == null) {
			sqlLimit = String.valueOf(offset) + ", " + Long.MAX_VALUE;
		} else if(offset != null && limit != null) {
			sqlLimit = String.valueOf(offset) + ", " + String.valueOf(limit);
		}
		
		// execute lecture 
        Cursor c = getDb().query(TABLE_NAME, ALL_COLUMNS,
        		COL_FK_DRAWING_LOTS + "=?", new String[] { String.valueOf(drawingLotsId) },
        		null, null, order + " COLLATE LOCALIZED ASC", sqlLimit);
        
        // si un resultat transformation du cursor en champs
        if(c.getCount()>0) {
        	c.moveToFirst();
        	while (!c.isAfterLast()) {
        		drawingLotsItemList.add(cursorToDrawingLotsItem(c));
        		c.moveToNext();
        	}
        }
        c.close();
		return drawingLotsItemList;
	}
	
	/**
	 * Recupere tout les drawing item enregistrer dans la db
	 * et qui sont actif
	 * @return un tableau d'objet drawing item 
	 */
	@Override
	public final ArrayList<DrawingLotsItem> getActiveFromDrawingLots(int drawingLotsId) {
		ArrayList<DrawingLotsItem> drawingLotsItemList = new ArrayList<DrawingLotsItem>();

		// Only active items of one lot are returned, sorted by name. Used when picking from the
		// remaining entries.
		Cursor c = getDb().query(TABLE_NAME, ALL_COLUMNS,
        		COL_FK_DRAWING_LOTS + "=? AND "
        		+ COL_IS_ACTIVE + "=?", new String[] { String.valueOf(drawingLotsId), "1" },
        		null, null, COL_NAME + " COLLATE LOCALIZED ASC", null);
        
        // si un resultat transformation du cursor en champs
        if(c.getCount()>0) {
        	c.moveToFirst();
        	while (!c.isAfterLast()) {
        		drawingLotsItemList.add(cursorToDrawingLotsItem(c));
        		c.moveToNext();
        	}
        }
        c.close();
		return drawingLotsItemList;
	}
	
	/**
	 * mettre tout les drawing item d'un drawing lots
	 * a l'etat actif
	 * @param drawingLotsId
	 * @return le nombre d'item mis a jour
	 */
	@Override
	public final int enableAll(int drawingLotsId) {
		ContentValues values = new ContentValues();
		values.put(COL_IS_ACTIVE, 1);
		// Only items that are currently inactive are matched, so the return value counts items
		// that actually changed. For example, 5 items with 2 inactive returns 2.
		String[] args = new String[]{String.valueOf(drawingLotsId), String.valueOf(0)};
		return getDb().update(TABLE_NAME,values,
				COL_FK_DRAWING_LOTS + "=? AND "
				+ COL_IS_ACTIVE + "=?",
				args);
	}
	
	/**
	 * Recupere a partir d'un cursor Columns equivalent 
	 * @param c : le cursor a partir ou recuperer les donnees
	 * @return un objet drawing item
	 */
	private DrawingLotsItem cursorToDrawingLotsItem(Cursor c) {
		DrawingLotsItem drawingLotsItem = new DrawingLotsItem();

		drawingLotsItem.setId(c.getInt(NUM_COL_ID));
		drawingLotsItem.setName(c.getString(NUM_COL_NAME));
		drawingLotsItem.setDrawingLotsId(c.getInt(NUM_COL_FK_DRAWING_LOTS));
		// Any stored value other than 1, including 0, maps to inactive.
		if(c.getInt(NUM_COL_IS_ACTIVE)==1) {
			drawingLotsItem.setActive(true);
		} else {
			drawingLotsItem.setActive(false);
		}
		
		return drawingLotsItem;
	}
}
