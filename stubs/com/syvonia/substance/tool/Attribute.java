/*
 * Stand-in for the entity database's client package, kept in memory (see README): the value of one
 * attribute of an entity.
 */
package com.syvonia.substance.tool;

public class Attribute {
	private Object value;

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(Object value) {
		this.value = value;
	}
}
