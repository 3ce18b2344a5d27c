/*
 * Stand-in for the entity database's client package, kept in memory (see README): reads a snapshot
 * of the matching entities.
 */
package com.syvonia.substance.service;

import java.util.List;

import com.syvonia.substance.tool.Entity;

public class EntityCursor {
	private List<Entity> entities;
	private int position=0;

	EntityCursor(List<Entity> entities) {
		this.entities=entities;
	}

	public boolean hasNext() {
		return position<entities.size();
	}

	public Entity next() {
		return entities.get(position++);
	}

	/**
	 * @return how many entities match
	 */
	public int count() {
		return entities.size();
	}

	public void skip(int number) {
		entities=entities.subList(Math.min(number, entities.size()), entities.size());
	}

	public void limit(int number) {
		entities=entities.subList(0, Math.min(number, entities.size()));
	}

	public void close() {
		position=entities.size();
	}
}
