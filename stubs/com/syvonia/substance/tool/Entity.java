/*
 * Stand-in for the entity database's client package, kept in memory (see README): an entity holds
 * one attribute for each attribute of its model.
 */
package com.syvonia.substance.tool;

import java.util.LinkedHashMap;
import java.util.Map;

import com.syvonia.substance.Substance;
import com.syvonia.substance.SubstanceException;

public class Entity extends Substance {
	private String entityModelName;
	private Map<String,Attribute> attributes=new LinkedHashMap<String,Attribute>();

	public Entity(EntityModel model) throws SubstanceException {
		if(model==null){
			throw new SubstanceException("An entity needs a model");
		}
		entityModelName=model.getEntityModelName();
		for(String name:model.getAttributeNames()){
			attributes.put(name, new Attribute());
		}
	}

	public String[] getAttributeNames() {
		return attributes.keySet().toArray(new String[0]);
	}

	/**
	 * @return the attribute, or null when the model has none of that name
	 */
	public Attribute getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String getEntityModelName() {
		return entityModelName;
	}
}
