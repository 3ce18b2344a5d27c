package com.syvonia.objectMapper;

public class BasePojo {
	protected  String substanceId;

	/**
	 * @return the substanceId
	 */
	public String getSubstanceId() {
		return substanceId;
	}

	/**
	 * @param substanceId the substanceId to set
	 */
	private void setSubstanceId(String substanceId) {
		// The setter is private, so only code inside this class can assign the id; subclasses can
		// still write the protected field directly.
		this.substanceId = substanceId;
	}

}
