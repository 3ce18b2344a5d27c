/*
 * Stand-in for the entity database's client package, kept in memory (see README): the models,
 * entities and relations of one database.
 */
package com.syvonia.substance.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.syvonia.substance.Substance;
import com.syvonia.substance.SubstanceException;
import com.syvonia.substance.tool.Entity;
import com.syvonia.substance.tool.EntityModel;

public class EntityCollection {
	private Map<String,EntityModel> models=new HashMap<String,EntityModel>();
	/** Every stored model and entity by substance id, entities in the order saved. */
	private Map<String,Substance> substances=new LinkedHashMap<String,Substance>();
	private SubstanceRelation substanceRelation=new SubstanceRelation(this);

	/**
	 * Stores the model under its name; a model saved again keeps its substance id.
	 */
	public synchronized void saveEntityModel(EntityModel model) {
		EntityModel stored=models.get(model.getEntityModelName());
		model.setSubstanceId(stored==null?UUID.randomUUID().toString():stored.getSubstanceId());
		models.put(model.getEntityModelName(), model);
		substances.put(model.getSubstanceId(), model);
	}

	public void updateEntityModel(EntityModel model) {
		saveEntityModel(model);
	}

	/**
	 * @return the model of that name, or null when it is not defined
	 */
	public synchronized EntityModel getModel(String name) {
		return models.get(name);
	}

	public synchronized void saveEntity(Entity entity) {
		entity.setSubstanceId(UUID.randomUUID().toString());
		substances.put(entity.getSubstanceId(), entity);
	}

	public synchronized void updateEntity(Entity entity) throws SubstanceException {
		checkStored(entity);
		substances.put(entity.getSubstanceId(), entity);
	}

	public void saveOrUpdateEntity(Entity entity) throws SubstanceException {
		if(entity.getSubstanceId()==null||"".equals(entity.getSubstanceId())){
			saveEntity(entity);
		}else{
			updateEntity(entity);
		}
	}

	public synchronized void removeData(Entity entity) throws SubstanceException {
		checkStored(entity);
		substances.remove(entity.getSubstanceId());
	}

	private void checkStored(Entity entity) throws SubstanceException {
		if(entity==null||!(substances.get(entity.getSubstanceId()) instanceof Entity)){
			throw new SubstanceException("No entity is stored with that substance id");
		}
	}

	public EntityCursor findData(String modelName) {
		return new EntityCursor(entities(modelName));
	}

	/**
	 * @return the entity of that model and id, or null when none is stored
	 */
	public synchronized Entity findDataById(String modelName,String substanceId) {
		Substance substance=substances.get(substanceId);
		if(substance instanceof Entity&&substance.getEntityModelName().equals(modelName)){
			return (Entity)substance;
		}
		return null;
	}

	public EntityQueryBuilder createEntityQueryBuilder(String modelName) {
		return new EntityQueryBuilder(this, modelName);
	}

	public SubstanceRelation getSubstanceRelation() {
		return substanceRelation;
	}

	/**
	 * @return a snapshot of the model's entities, in the order saved
	 */
	synchronized List<Entity> entities(String modelName) {
		List<Entity> entities=new ArrayList<Entity>();
		for(Substance substance:substances.values()){
			if(substance instanceof Entity&&substance.getEntityModelName().equals(modelName)){
				entities.add((Entity)substance);
			}
		}
		return entities;
	}

	/**
	 * @return the stored model or entity, or null when none has that id
	 */
	synchronized Substance find(String substanceId) {
		return substances.get(substanceId);
	}
}
