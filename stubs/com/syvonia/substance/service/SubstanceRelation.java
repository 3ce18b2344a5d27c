/*
 * Stand-in for the entity database's client package, kept in memory (see README): include relations
 * and plain relations that carry a property map, between stored entities or models. Relations are
 * kept by substance id and answer with the stored substances as they are now; a removed substance
 * drops out of them.
 */
package com.syvonia.substance.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.syvonia.substance.Substance;
import com.syvonia.substance.SubstanceConsequence;

public class SubstanceRelation {
	private static class Relation {
		String parentId;
		String childId;
		/** null for an include relation */
		Map<String,String> properties;
	}

	private EntityCollection collection;
	private List<Relation> relations=new ArrayList<Relation>();

	SubstanceRelation(EntityCollection collection) {
		this.collection=collection;
	}

	public SubstanceConsequence createIncludeRelation(Substance parent,Substance child) {
		return create(parent, child, null);
	}

	public SubstanceConsequence createRelation(Substance parent,Substance child,Map<String,String> properties) {
		return create(parent, child, properties);
	}

	public synchronized void removeIncludeRelation(Substance parent,Substance child) {
		remove(parent, child, true, null);
	}

	/**
	 * Removes the plain relations of the pair that hold all entries of the map, every one when it is
	 * null.
	 */
	public synchronized void removeRelation(Substance parent,Substance child,Map<String,String> properties) {
		remove(parent, child, false, properties);
	}

	public List<Substance> getChildren(Substance parent) {
		return related(parent, true, true, null);
	}

	public List<Substance> getParents(Substance child) {
		return related(child, false, true, null);
	}

	public List<Substance> getSubffixSubstance(Substance parent) {
		return related(parent, true, false, null);
	}

	public List<Substance> getSubffixSubstance(Substance parent,Map<String,String> properties) {
		return related(parent, true, false, properties);
	}

	public List<Substance> getPreffixSubstance(Substance child) {
		return related(child, false, false, null);
	}

	public List<Substance> getPreffixSubstance(Substance child,Map<String,String> properties) {
		return related(child, false, false, properties);
	}

	private synchronized SubstanceConsequence create(Substance parent,Substance child,Map<String,String> properties) {
		if(parent==null||child==null||collection.find(parent.getSubstanceId())==null
				||collection.find(child.getSubstanceId())==null){
			return new SubstanceConsequence("Substance-relation-0001");
		}
		for(Relation relation:relations){
			if(between(relation, parent, child)&&matches(relation, properties==null, properties)){
				return new SubstanceConsequence("Substance-relation-0001");
			}
		}
		Relation relation=new Relation();
		relation.parentId=parent.getSubstanceId();
		relation.childId=child.getSubstanceId();
		relation.properties=properties;
		relations.add(relation);
		return new SubstanceConsequence("Substance-relation-0000");
	}

	private void remove(Substance parent,Substance child,boolean include,Map<String,String> properties) {
		for(Iterator<Relation> it=relations.iterator();it.hasNext();){
			Relation relation=it.next();
			if(between(relation, parent, child)&&matches(relation, include, properties)){
				it.remove();
			}
		}
	}

	private static boolean between(Relation relation,Substance parent,Substance child) {
		return relation.parentId.equals(parent.getSubstanceId())&&relation.childId.equals(child.getSubstanceId());
	}

	private synchronized List<Substance> related(Substance substance,boolean children,boolean include,Map<String,String> properties) {
		Set<String> ids=new LinkedHashSet<String>();
		String id=substance==null?null:substance.getSubstanceId();
		for(Relation relation:relations){
			if((children?relation.parentId:relation.childId).equals(id)&&matches(relation, include, properties)){
				ids.add(children?relation.childId:relation.parentId);
			}
		}
		List<Substance> found=new ArrayList<Substance>();
		for(String relatedId:ids){
			Substance stored=collection.find(relatedId);
			if(stored!=null){
				found.add(stored);
			}
		}
		return found;
	}

	private static boolean matches(Relation relation,boolean include,Map<String,String> properties) {
		if(include){
			return relation.properties==null;
		}
		return relation.properties!=null&&(properties==null||relation.properties.entrySet().containsAll(properties.entrySet()));
	}
}
