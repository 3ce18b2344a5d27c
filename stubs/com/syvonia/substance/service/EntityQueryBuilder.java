/*
 * Stand-in for the entity database's client package, kept in memory (see README): each condition
 * narrows the match on one attribute. Numbers compare by value whatever their boxed type, other
 * values by their natural order; a null value is never less or greater.
 */
package com.syvonia.substance.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import com.syvonia.substance.tool.Attribute;
import com.syvonia.substance.tool.Entity;

public class EntityQueryBuilder {
	private EntityCollection collection;
	private String modelName;
	private String fieldName;
	private List<String> fieldNames=new ArrayList<String>();
	private List<Predicate<Object>> tests=new ArrayList<Predicate<Object>>();

	EntityQueryBuilder(EntityCollection collection,String modelName) {
		this.collection=collection;
		this.modelName=modelName;
	}

	public EntityQueryBuilder and(String fieldName) {
		this.fieldName=fieldName;
		return this;
	}

	public EntityQueryBuilder is(Object value) {
		return add(equal(value));
	}

	public EntityQueryBuilder notEquels(Object value) {
		return add(equal(value).negate());
	}

	public EntityQueryBuilder lessThan(Object value) {
		return add(order(value, c->c<0));
	}

	public EntityQueryBuilder lessThanEques(Object value) {
		return add(order(value, c->c<=0));
	}

	public EntityQueryBuilder greaterThan(Object value) {
		return add(order(value, c->c>0));
	}

	public EntityQueryBuilder greaterThanEquals(Object value) {
		return add(order(value, c->c>=0));
	}

	/**
	 * Matches where the pattern is found anywhere in the value's text.
	 */
	public EntityQueryBuilder regex(Pattern pattern) {
		return add(v->v!=null&&pattern.matcher(v.toString()).find());
	}

	public EntityCursor get() {
		List<Entity> found=new ArrayList<Entity>();
		for(Entity entity:collection.entities(modelName)){
			boolean match=true;
			for(int i=0;i<tests.size()&&match;i++){
				Attribute attribute=entity.getAttribute(fieldNames.get(i));
				match=tests.get(i).test(attribute==null?null:attribute.getValue());
			}
			if(match){
				found.add(entity);
			}
		}
		return new EntityCursor(found);
	}

	private EntityQueryBuilder add(Predicate<Object> test) {
		fieldNames.add(fieldName);
		tests.add(test);
		return this;
	}

	private static Predicate<Object> equal(Object target) {
		return v->Objects.equals(v, target)||Integer.valueOf(0).equals(compare(v, target));
	}

	/**
	 * @return a test that holds when the value compares to target and the order passes
	 */
	private static Predicate<Object> order(Object target,Predicate<Integer> test) {
		return v->{
			Integer order=compare(v, target);
			return order!=null&&test.test(order);
		};
	}

	/**
	 * @return the order of value against target, or null when they don't compare
	 */
	@SuppressWarnings("unchecked")
	private static Integer compare(Object value,Object target) {
		if(value==null||target==null){
			return null;
		}
		if(value instanceof Number&&target instanceof Number){
			return new BigDecimal(value.toString()).compareTo(new BigDecimal(target.toString()));
		}
		if(value instanceof Comparable&&value.getClass().isInstance(target)){
			return ((Comparable<Object>)value).compareTo(target);
		}
		return null;
	}
}
