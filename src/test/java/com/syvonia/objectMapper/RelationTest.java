/*
 * Tests relations between stored pojos and between models. setUp saves building B1 and rooms R1
 * and R2 with no relations; each test then relates them by plain include relations, described ones
 * such as Manage, or both, and checks which lookups see which. The test expects include relations
 * to be found by the include methods and by the Include description, and other descriptions by the
 * son, parent and description lookups.
 */
package com.syvonia.objectMapper;

import static com.syvonia.objectMapper.ObjectHelperTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.syvonia.objectMapper.fixture.building.pojo.Building;
import com.syvonia.objectMapper.fixture.room.pojo.Room;
import com.syvonia.substance.Substance;
import com.syvonia.substance.service.EntityCollection;
import com.syvonia.substance.tool.EntityModel;

public class RelationTest {
	/**
	 * Root package of both pojo classes, passed where a lookup takes a package instead of a class.
	 */
	private static final String FIXTURE="com.syvonia.objectMapper.fixture";

	private ObjectHelper helper;
	private Building main;
	private Room managed;
	private Room included;

	@Before
	public void setUp() {
		helper=ObjectHelperTest.newHelper();
		main=new Building("B1", "Main", 3);
		managed=new Room("R1", "Office");
		included=new Room("R2", "Hall");
		assertTrue(helper.saveObjInstance(main));
		assertTrue(helper.saveObjInstance(managed));
		assertTrue(helper.saveObjInstance(included));
	}

	@Test
	public void objectsAreRelatedByIncludeOrDescription() {
		assertTrue(helper.createRelation(main, included));
		assertTrue(helper.createRelation(main, managed, "Manage"));
		Room store=new Room("R3", "Store");
		helper.saveObjInstance(store);
		assertTrue(helper.createRelation(main, store, "Include"));
		assertEquals(Arrays.asList("Hall", "Store"), names(helper.getSubObjsByParentObjThroughIncludeRelation(main, Room.class)));
		assertEquals(Arrays.asList("Office"), names(helper.getSonObjsByParentObj(main, Room.class)));

		Room lobby=new Room("R4", "Lobby");
		helper.saveObjInstance(lobby);
		assertTrue(helper.createRelationByParentIdAndSubObject("Building", "B1", lobby, "Include"));
		// One pair may hold relations of different descriptions, but a second Clean on the same
		// pair fails, as does a parent id that no Building has.
		assertTrue(helper.createRelationByParentIdAndSubObject("Building", "B1", lobby, "Clean"));
		assertFalse(helper.createRelationByParentIdAndSubObject("Building", "B1", lobby, "Clean"));
		assertFalse(helper.createRelationByParentIdAndSubObject("Building", "B9", lobby, "Clean"));
		// Results come in the order the relations were made.
		assertEquals(Arrays.asList("Hall", "Store", "Lobby"), names(helper.getSubObjsByParentObjAndRelation(main, Room.class, "Include")));
		assertEquals(Arrays.asList("Lobby"), names(helper.getSubObjsByParentObjAndRelation(main, Room.class, "Clean")));
	}

	@Test
	public void objectRelationsAreNavigatedByTypeAndRelation() {
		Building annex=new Building("B2", "Annex", 1);
		helper.saveObjInstance(annex);
		helper.createRelation(main, managed, "Manage");
		helper.createRelation(main, annex, "Manage");
		helper.createRelation(main, included);
		managed.setName("Renamed");
		helper.updateObjInstance(managed);

		assertEquals(Arrays.asList("Renamed"), names(helper.getSonObjsByParentObj(main, Room.class)));
		// The class argument filters by type: the Manage child that is a Building is Annex alone.
		assertEquals(Arrays.asList("Annex"), names(helper.getSonObjsByParentObj(main, Building.class)));
		assertEquals(Arrays.asList("Hall"), names(helper.getSubObjsByParentObjThroughIncludeRelation(main, Room.class)));
		assertEquals(Arrays.asList("Renamed"), names(helper.getSubObjsByParentObjAndRelation(main, Room.class, "Manage")));
		// An unknown description gives an empty list.
		assertEquals(0, helper.getSubObjsByParentObjAndRelation(main, Room.class, "Other").size());
		// With a package root both Room and Building children come back.
		assertEquals(Arrays.asList("Renamed", "Annex"), names(helper.getSubObjsByParentObjAndRelation(main, FIXTURE, "Manage")));
		assertEquals(Arrays.asList("Hall"), names(helper.getSubObjsByParentObjAndRelation(main, FIXTURE, "Include")));

		assertEquals(Arrays.asList("Main"), names(helper.getParentObjsBySonObj(managed, Building.class)));
		// The parent lookup without a description does not see the include relation.
		assertEquals(0, helper.getParentObjsBySonObj(included, Building.class).size());
		assertEquals(Arrays.asList("Main"), names(helper.getParentObjsBySonObjThroughIncludeRelation(included, Building.class)));
		assertEquals(Arrays.asList("Main"), names(helper.getParentObjsBySubObjAndRelation(managed, Building.class, "Manage")));
		assertEquals(Arrays.asList("Main"), names(helper.getParentObjsBySubObjAndRelation(included, Building.class, "Include")));

		// These return raw substances of any type; turning one into a pojo needs its package.
		List<Substance> subs=helper.getAllSubEntityThroughIncludeRelation(main);
		assertEquals(1, subs.size());
		assertEquals("Hall", ((Room)helper.getPojoBySubstance(subs.get(0), FIXTURE+".room.pojo")).getName());
		List<Substance> parents=helper.getAllParentEntityThroughIncludeRelation(included);
		assertEquals("Main", ((Building)helper.getPojoBySubstance(parents.get(0), FIXTURE+".building.pojo")).getName());

		// Deleting R2 also drops it from B1's include children.
		helper.deleteObjInstance(included);
		assertEquals(0, helper.getAllSubEntityThroughIncludeRelation(main).size());
	}

	@Test
	public void modelRelationsGiveModelNames() throws Exception {
		EntityCollection collection=helper.getEntityCollection();
		EntityModel floor=new EntityModel("Floor");
		collection.saveEntityModel(floor);
		EntityModel building=collection.getModel("Building");
		collection.getSubstanceRelation().createRelation(building, collection.getModel("Room"), Collections.singletonMap("relation", "Has"));
		collection.getSubstanceRelation().createIncludeRelation(building, floor);

		assertEquals(Arrays.asList("Room"), helper.getSubModelsByParentModelClass(Building.class));
		assertEquals(Arrays.asList("Room"), helper.getSubModelsByParentModelName("Building"));
		assertEquals(Arrays.asList("Floor"), helper.getSubModelsByParentModelClassThroughIncludeRelatio(Building.class));
		assertEquals(Arrays.asList("Floor"), helper.getSubModelsByParentModelNameThroughIncludeRelation("Building"));
		assertEquals(Arrays.asList("Building"), helper.getParentModelsBySubModelClass(Room.class));
		assertEquals(Arrays.asList("Building"), helper.getParentModelsBySubModelName("Room"));

		assertNull(helper.getSubModelsByParentModelName("Room"));
		assertEquals(0, helper.getSubModelsByParentModelNameThroughIncludeRelation("Room").size());
		assertEquals(0, helper.getParentModelsBySubModelName("Floor").size());
		assertNull(helper.getSubModelsByParentModelName(" "));
		assertNull(helper.getParentModelsBySubModelName("Nothing"));
		assertNull(helper.getSubModelsByParentModelNameThroughIncludeRelation("Nothing"));
	}

	@Test
	public void relationQuestionsSeePlainAndIncludeRelations() {
		helper.createRelation(main, included);
		assertTrue(helper.hasChildrenWithType(main, Room.class));
		assertTrue(helper.hasParentWithType(included, Building.class));
		assertFalse(helper.hasChildrenWithType(main, Building.class));

		helper.createRelation(main, managed, "Manage");
		assertTrue(helper.hasChildrenWithType(main, Room.class));
		assertTrue(helper.hasParentWithType(managed, Building.class));
		assertTrue(helper.hasPrefixxWithTypeAndRelation(managed, Building.class, "Manage"));
		assertFalse(helper.hasPrefixxWithTypeAndRelation(managed, Building.class, "Other"));
		assertFalse(helper.hasPrefixxWithTypeAndRelation(managed, Room.class, "Manage"));
	}

	@Test
	public void removedRelationsAreNoLongerFound() {
		helper.createRelation(main, managed, "Manage");
		helper.createRelation(main, managed, "Clean");
		helper.createRelation(main, included);
		assertTrue(helper.removeRelation(main, managed, "Manage"));
		assertEquals(0, helper.getSubObjsByParentObjAndRelation(main, Room.class, "Manage").size());
		assertEquals(Arrays.asList("Office"), names(helper.getSubObjsByParentObjAndRelation(main, Room.class, "Clean")));
		assertTrue(helper.removeRelation(main, included, "Include"));
		assertEquals(0, helper.getSubObjsByParentObjThroughIncludeRelation(main, Room.class).size());

		helper.createRelation(main, managed);
		assertTrue(helper.removeAllRelation(main, managed));
		assertEquals(0, helper.getSonObjsByParentObj(main, Room.class).size());
		assertEquals(0, helper.getParentObjsBySonObjThroughIncludeRelation(managed, Building.class).size());
	}
}
