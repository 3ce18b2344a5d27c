/*
 * Sets up the request state ObjectHelper reads before any call: the config file under the servlet
 * context root and the session user. It also defines the record model, since without it no history
 * is written. Then it runs pojos through the helper and prints each stored record. The action
 * context is bound first and cleared at the end.
 */
package com.syvonia.objectMapper.example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

import com.opensymphony.xwork2.ActionContext;
import com.syvonia.objectMapper.Condition;
import com.syvonia.objectMapper.JOINTYPE;
import com.syvonia.objectMapper.MATCHTYPE;
import com.syvonia.objectMapper.ObjectHelper;
import com.syvonia.substance.service.EntityCursor;
import com.syvonia.substance.tool.Entity;
import com.syvonia.substance.tool.EntityModel;

/**
 * Does what a Struts action does: models from two pojos, then save, find, update, relate and
 * delete, inside a request whose session holds the user, and prints the history it left.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// The web application's part: its root holds objectCfg.cfg, its session the user.
		File root=Files.createTempDirectory("webapp").toFile();
		File cfg=new File(root, "objectCfg.cfg");
		// Each line maps a model name to the display name that the history records show as
		// objectTypeName.
		Files.write(cfg.toPath(), Arrays.asList("Shelf=书架", "Book=图书"), StandardCharsets.UTF_8);
		// The servlet context's base is the temporary folder, so the config file is looked up
		// there.
		MockHttpServletRequest request=new MockHttpServletRequest(new MockServletContext("file:"+root.getAbsolutePath()));
		// Both attributes are lists; HistoryTest shows records take the first entry of each as
		// userId and userName.
		request.getSession().setAttribute("username", Arrays.asList("u1"));
		request.getSession().setAttribute("username_alias", Arrays.asList("Alice"));
		// ServletActionContext keeps the request in the thread's action context, so a context must
		// be bound before setRequest.
		ActionContext.of(new HashMap<String,Object>()).bind();
		ServletActionContext.setRequest(request);

		ObjectHelper helper=new ObjectHelper("localhost", "library");
		System.out.println("models created: "+(helper.createModel(Shelf.class)&&helper.createModel(Book.class)));
		EntityModel record=new EntityModel("OperationRecord");
		// Without this model the helper writes no history, as HistoryTest checks; time is the one
		// Date attribute.
		for(String name:("id parentObjectType parentObjectInsName parentObjectInsId parentObjectTypeName objectInsName"
				+" objectInsId objectType objectTypeName time userId userName operation").split(" ")){
			record.createAttribute(name, "time".equals(name)?"java.util.Date":"java.lang.String", 0, true, false);
		}
		helper.getEntityCollection().saveEntityModel(record);

		Shelf shelf=new Shelf();
		shelf.setObjectIdentity("S1");
		shelf.setName("Fiction");
		helper.saveObjInstance(shelf);
		Book dune=new Book("K1", "Dune", 412);
		helper.saveObjInstance(dune);
		Book emma=new Book("K2", "Emma", 474);
		helper.saveObjInstance(emma);
		helper.saveObjInstance(new Book("K3", "Ulysses", 730));
		System.out.println("stored: "+helper.getAllObjInstance(Shelf.class)+" "+helper.getAllObjInstance(Book.class));

		List<Map<JOINTYPE,Condition>> longBooks=Collections.singletonList(
				Collections.singletonMap(JOINTYPE.and, new Condition("pages", MATCHTYPE.greaterThan, 450)));
		// Emma (474) and Ulysses (730) pass pages>450; Dune (412) does not.
		System.out.println("found by condition pages>450: "+helper.getObjsByCondition(Book.class, longBooks));
		System.out.println("found by property name=Emma: "+helper.getUniqueObjByProp(Book.class, "name", "Emma"));

		// Dune is updated by the substance id its save gave it and read back by the same id.
		dune.setPages(604);
		System.out.println("updated: "+helper.updateObjInstance(dune)+" "+helper.getObjBySubstanceId(Book.class, dune.getSubstanceId()));
		System.out.println("deleted: "+helper.deleteObjInstance(dune)+" "+helper.getAllObjInstance(Book.class));
		// A relation made with no description is an include relation, so Emma is then found as a
		// book included in the shelf.
		System.out.println("related: "+helper.createRelation(shelf, emma)+" "+helper.getSubObjsByParentObjThroughIncludeRelation(shelf, Book.class));

		System.out.println("history:");
		// Records come back in the order stored.
		EntityCursor records=helper.getEntityCollection().findData("OperationRecord");
		while(records.hasNext()){
			Entity entity=records.next();
			System.out.println("  "+entity.getAttribute("userName").getValue()+" "+entity.getAttribute("operation").getValue()
					+" "+entity.getAttribute("objectTypeName").getValue()+" "+entity.getAttribute("objectInsName").getValue()
					+" in "+entity.getAttribute("parentObjectTypeName").getValue()+" "+entity.getAttribute("parentObjectInsName").getValue());
		}
		ActionContext.clear();
		// The file goes before the folder, since File.delete leaves a non-empty directory in
		// place.
		cfg.delete();
		root.delete();
	}
}
