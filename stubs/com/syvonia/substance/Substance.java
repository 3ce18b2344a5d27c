/*
 * Stand-in for the entity database's client package, kept in memory (see README): what entities
 * and entity models both are, known by their substance id.
 */
package com.syvonia.substance;

public abstract class Substance {
	private String substanceId;

	/**
	 * @return the substanceId
	 */
	public String getSubstanceId() {
		return substanceId;
	}

	/**
	 * @param substanceId the substanceId to set
	 */
	public void setSubstanceId(String substanceId) {
		this.substanceId = substanceId;
	}

	public abstract String getEntityModelName();
}
