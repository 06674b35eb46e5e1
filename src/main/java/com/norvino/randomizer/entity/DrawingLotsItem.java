/*
 * Holds one item of a drawing lots, linked by drawingLotsId. cursorToDrawingLotsItem sets isActive
 * true only when the stored column equals 1, and enableAll sets every inactive item of one drawing
 * lots back to active.
 */
package com.norvino.randomizer.entity;

/**
 * Entite qui represente un "item" ou lot dans un tirage au sort
 *
 */
public class DrawingLotsItem extends EntitySQL {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Equals the id of the parent DrawingLots, whose delete also removes every item carrying it.
	 */
	private int drawingLotsId;
	private boolean isActive;
	
	public DrawingLotsItem(int id, String name, int drawingLotsId, boolean state) {
		super();
		setId(id);
		setName(name);
		this.drawingLotsId = drawingLotsId;
		this.isActive = state;
	}

	public DrawingLotsItem() {
		
	}

	
	public final int getDrawingLotsId() {
		return drawingLotsId;
	}

	public final void setDrawingLotsId(int drawingLotsId) {
		this.drawingLotsId = drawingLotsId;
	}

	public final boolean isActive() {
		return isActive;
	}

	public final void setActive(boolean active) {
		this.isActive = active;
	}
}
