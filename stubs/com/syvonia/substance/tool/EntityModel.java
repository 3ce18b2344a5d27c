/*
 * Stand-in for the entity database's client package, kept in memory (see README): a model names the
 * attributes of its entities. Length, nullable and primary are accepted and not enforced.
 */
package com.syvonia.substance.tool;

import java.util.LinkedHashMap;
import java.util.Map;

import com.syvonia.substance.Substance;

public class EntityModel extends Substance {
	private String name;
	private Map<String,String> attributeTypes=new LinkedHashMap<String,String>();

	public EntityModel(String name) {
		this.name=name;
	}

	/**
	 * Defines an attribute, replacing one of the same name.
	 */
	public void createAttribute(String name,String type,int length,boolean nullable,boolean isprimary) {
		attributeTypes.put(name, type);
	}

	public String[] getAttributeNames() {
		return attributeTypes.keySet().toArray(new String[0]);
	}

	@Override
	public String getEntityModelName() {
		return name;
	}
}
