/*
 * Stand-in for the entity database's client package, kept in memory (see README): the answer of a
 * relation call, "Substance-relation-0000" when the relation was made.
 */
package com.syvonia.substance;

public class SubstanceConsequence {
	private String code;

	public SubstanceConsequence(String code) {
		this.code=code;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
}
