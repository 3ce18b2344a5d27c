package com.syvonia.objectMapper.example;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.syvonia.objectMapper.Condition;
import com.syvonia.objectMapper.JOINTYPE;
import com.syvonia.objectMapper.MATCHTYPE;
import com.syvonia.objectMapper.ObjectHelper;

/**
 * Does what a caller does: models from two pojos, then save, find, update and delete.
 */
public class Example {
	public static void main(String[] args) {
		ObjectHelper helper=new ObjectHelper("localhost", "library");
		System.out.println("models created: "+(helper.createModel(Shelf.class)&&helper.createModel(Book.class)));

		Shelf shelf=new Shelf();
		shelf.setObjectIdentity("S1");
		shelf.setName("Fiction");
		helper.saveObjInstance(shelf);
		Book dune=new Book("K1", "Dune", 412);
		helper.saveObjInstance(dune);
		helper.saveObjInstance(new Book("K2", "Emma", 474));
		helper.saveObjInstance(new Book("K3", "Ulysses", 730));
		System.out.println("stored: "+helper.getAllObjInstance(Shelf.class)+" "+helper.getAllObjInstance(Book.class));

		List<Map<JOINTYPE,Condition>> longBooks=Collections.singletonList(
				Collections.singletonMap(JOINTYPE.and, new Condition("pages", MATCHTYPE.greaterThan, 450)));
		System.out.println("found by condition pages>450: "+helper.getObjsByCondition(Book.class, longBooks));
		System.out.println("found by property name=Emma: "+helper.getUniqueObjByProp(Book.class, "name", "Emma"));

		dune.setPages(604);
		System.out.println("updated: "+helper.updateObjInstance(dune)+" "+helper.getObjBySubstanceId(Book.class, dune.getSubstanceId()));
		System.out.println("deleted: "+helper.deleteObjInstance(dune)+" "+helper.getAllObjInstance(Book.class));
	}
}
