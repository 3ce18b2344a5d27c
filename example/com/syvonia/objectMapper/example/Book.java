/*
 * A pojo the example saves, finds, updates, deletes and relates through ObjectHelper; the fields
 * marked @ObjectMapping are the mapped ones, and pages alone names a type, Integer.
 */
package com.syvonia.objectMapper.example;

import com.syvonia.objectMapper.BasePojo;
import com.syvonia.objectMapper.ObjectMapping;

public class Book extends BasePojo {
	@ObjectMapping
	private String objectIdentity;
	@ObjectMapping
	private String name;
	@ObjectMapping(type="Integer")
	private Integer pages;

	public Book() {
	}

	public Book(String objectIdentity,String name,Integer pages) {
		this.objectIdentity=objectIdentity;
		this.name=name;
		this.pages=pages;
	}

	public String getObjectIdentity() {
		return objectIdentity;
	}

	public void setObjectIdentity(String objectIdentity) {
		this.objectIdentity = objectIdentity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPages() {
		return pages;
	}

	public void setPages(Integer pages) {
		this.pages = pages;
	}

	@Override
	public String toString() {
		// This text is what the example prints for each stored, found or related book.
		return "Book "+objectIdentity+" "+name+" ("+pages+" pages)";
	}
}
