package com.syvonia.objectMapper;

//数据库检索条件：字段名、匹配方式和匹配值
public class Condition {
	private String fieldName;
	private MATCHTYPE matchType;
	/**
	 * Any type is accepted. The tests compare Integer floors with Long and Double values, and like
	 * with the number 5 matched neither Annex nor Tower.
	 */
	private Object fieldValue;

	/**
	 * @param fieldName the field to match
	 * @param matchType how the field is matched
	 * @param fieldValue the value to match against
	 */
	public Condition(String fieldName,MATCHTYPE matchType,Object fieldValue) {
		this.fieldName=fieldName;
		this.matchType=matchType;
		this.fieldValue=fieldValue;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @return the matchType
	 */
	public MATCHTYPE getMatchType() {
		return matchType;
	}

	/**
	 * @return the fieldValue
	 */
	public Object getFieldValue() {
		return fieldValue;
	}

}
