/*
 * Holds one drawing-lots record: id and name through the EntitySQL parent, a description, a
 * creation date and the counts of all and of active items. DrawingLotsDAOSQL fills it from a
 * cursor and computes both counts with separate queries on the item table. Its save and update
 * write only name and description, so the date and counts set here are never stored.
 */
package com.norvino.randomizer.entity;

import com.norvino.randomizer.dao.DrawingLotsDAO;

import java.util.Date;

public class DrawingLots extends EntitySQL {

	private static final long serialVersionUID = 1L;
	

	private String description;
	private Date createDate;
	private int nbItems;
	private int nbActiveItems;
	
	
	public DrawingLots(int id, String name, String description, Date createDate, int nbItems, int nbActiveItems) {
		super();
		setId(id);
		setName(name);
		this.description = description;
		this.createDate = createDate;
		this.nbItems = nbItems;
		this.nbActiveItems = nbActiveItems;
	}

	public DrawingLots() {
		
	}
	
	/**
	 * Assigns createDate by reference, so both objects share one mutable Date, and the description
	 * is copied as is without passing through setDescription.
	 */
	public final void cloneWith(DrawingLots dl) {
		this.setId(dl.getId());
		this.setName(dl.getName());
		this.description = dl.getDescription();
		this.createDate = dl.getCreateDate();
		this.nbItems = dl.getNbItems();
		this.nbActiveItems = dl.getNbActiveItems();
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Trims, then cuts to COL_DESCRIPTION_SIZE; with a size of 5, "  abcdefg " becomes "abcde",
	 * while null stays null.
	 */
	public final void setDescription(String description) {
		if(description != null) {
			if(description.trim().length() > DrawingLotsDAO.COL_DESCRIPTION_SIZE) {
				this.description = description.trim().substring(0, DrawingLotsDAO.COL_DESCRIPTION_SIZE);
			} else {
				this.description = description.trim();
			}
		} else {
			this.description = null;
		}
	}

	public final Date getCreateDate() {
		return createDate;
	}

	public final void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public final int getNbItems() {
		return nbItems;
	}

	public final void setNbItems(int nbItems) {
		this.nbItems = nbItems;
	}

	public final int getNbActiveItems() {
		return nbActiveItems;
	}

	public final void setNbActiveItems(int nbActiveItems) {
		this.nbActiveItems = nbActiveItems;
	}
	
}
