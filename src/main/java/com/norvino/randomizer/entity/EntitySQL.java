/*
 * Gives every stored entity an id and a name. The accessors are final, so subclasses can add
 * fields but cannot change how these two are read or set.
 */
package com.norvino.randomizer.entity;

import java.io.Serializable;

/**
 * Base of the entities stored in the database: the row id and the name. Serializable so lists can
 * travel in Bundles and Intents.
 */
public abstract class EntitySQL implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
