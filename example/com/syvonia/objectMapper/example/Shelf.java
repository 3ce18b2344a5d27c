/*
 * A pojo with two mapped fields that the example saves and uses as the parent of an include
 * relation to a book; toString gives the printed form.
 */
package com.syvonia.objectMapper.example;

import com.syvonia.objectMapper.BasePojo;
import com.syvonia.objectMapper.ObjectMapping;

public class Shelf extends BasePojo {
	@ObjectMapping
	private String objectIdentity;
	@ObjectMapping
	private String name;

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

	@Override
	public String toString() {
		return "Shelf "+objectIdentity+" "+name;
	}
}
