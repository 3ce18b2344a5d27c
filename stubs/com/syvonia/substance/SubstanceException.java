/*
 * Stand-in for the entity database's client package, kept in memory (see README).
 */
package com.syvonia.substance;

public class SubstanceException extends Exception {
	public SubstanceException(String message) {
		super(message);
	}
}
