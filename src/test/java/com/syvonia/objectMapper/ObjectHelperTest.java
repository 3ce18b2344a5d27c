/*
 * Tests ObjectHelper's mapping of Building and Room pojos to entities in one database: model
 * creation from annotated fields, save, read, query by builder, property or condition list,
 * update, delete and conversion. Each test gets a helper on a new random database from newHelper,
 * which HistoryTest and RelationTest also use; save, names and where shorten the setup and the
 * checks.
 */
package com.syvonia.objectMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import com.syvonia.objectMapper.fixture.building.pojo.Building;
import com.syvonia.objectMapper.fixture.room.pojo.Room;
import com.syvonia.substance.service.EntityQueryBuilder;
import com.syvonia.substance.tool.Entity;
import com.syvonia.substance.tool.EntityModel;

public class ObjectHelperTest {
	private ObjectHelper helper;

	@Before
	public void setUp() {
		helper=newHelper();
	}

	/**
	 * The random database name keeps tests from seeing each other's models and entities; both
	 * models are created before returning.
	 */
	static ObjectHelper newHelper() {
		ObjectHelper helper=new ObjectHelper("localhost", UUID.randomUUID().toString());
		assertTrue(helper.createModel(Building.class));
		assertTrue(helper.createModel(Room.class));
		return helper;
	}

	private Building save(String objectIdentity,String name,Integer floors) {
		Building building=new Building(objectIdentity, name, floors);
		assertTrue(helper.saveObjInstance(building));
		return building;
	}

	/**
	 * Any pojo that is not a Building is cast to Room.
	 */
	static List<String> names(List<BasePojo> pojos) {
		List<String> names=new ArrayList<String>();
		for(BasePojo pojo:pojos){
			names.add(pojo instanceof Building?((Building)pojo).getName():((Room)pojo).getName());
		}
		return names;
	}

	/**
	 * Returns a mutable list so a test can addAll more conditions, each joined with and.
	 */
	private static List<Map<JOINTYPE,Condition>> where(String fieldName,MATCHTYPE matchType,Object fieldValue) {
		List<Map<JOINTYPE,Condition>> conditions=new ArrayList<Map<JOINTYPE,Condition>>();
		conditions.add(Collections.singletonMap(JOINTYPE.and, new Condition(fieldName, matchType, fieldValue)));
		return conditions;
	}

	@Test
	public void helpersOnOneHostAndDatabaseShareIt() {
		new ObjectHelper().createModel(Building.class);
		assertNotNull(new ObjectHelper().getEntityCollection().getModel("Building"));

		ObjectHelper other=new ObjectHelper("localhost", UUID.randomUUID().toString());
		assertNull(other.getEntityCollection().getModel("Building"));
		other.setEntityCollection(helper.getEntityCollection());
		assertTrue(other.saveObjInstance(new Building("B1", "Main", 3)));
		assertEquals(Arrays.asList("Main"), names(helper.getAllObjInstance(Building.class)));
	}

	@Test
	public void modelsComeFromAnnotatedFields() throws Exception {
		EntityModel model=helper.getEntityCollection().getModel("Building");
		assertEquals(new HashSet<String>(Arrays.asList("objectIdentity", "name", "floors")),
				new HashSet<String>(Arrays.asList(new Entity(model).getAttributeNames())));

		// A Room model stored by hand with only name has one attribute; modifyModel brings it to
		// two attributes from Room's annotated fields.
		EntityModel older=new EntityModel("Room");
		older.createAttribute("name", "String", 0, false, false);
		helper.getEntityCollection().saveEntityModel(older);
		assertEquals(1, new Entity(helper.getEntityCollection().getModel("Room")).getAttributeNames().length);
		assertTrue(helper.modifyModel(Room.class));
		assertEquals(2, new Entity(helper.getEntityCollection().getModel("Room")).getAttributeNames().length);
	}

	@Test
	public void saveStoresThePojoAndGivesItsId() {
		Building building=save("B1", "Main", 3);
		Entity stored=helper.getEntityCollection().findDataById("Building", building.getSubstanceId());
		assertEquals("Main", stored.getAttribute("name").getValue());
		// The int 3 is boxed to Integer, so this passes only when floors is stored as Integer.
		assertEquals(3, stored.getAttribute("floors").getValue());
	}

	@Test
	public void pojoOfAnUndefinedModelIsNotSaved() {
		ObjectHelper empty=new ObjectHelper("localhost", UUID.randomUUID().toString());
		Building building=new Building("B1", "Main", 3);
		assertFalse(empty.saveObjInstance(building));
		assertNull(building.getSubstanceId());
		assertFalse(empty.saveOrUpdateObjectInstance(building));
	}

	@Test
	public void saveOrUpdateSavesNewAndUpdatesStored() {
		assertTrue(helper.saveOrUpdateObjectInstance(new Building("B1", "Main", 3)));
		Building stored=(Building)helper.getAllObjInstance(Building.class).get(0);
		stored.setName("Renamed");
		assertTrue(helper.saveOrUpdateObjectInstance(stored));
		assertEquals(Arrays.asList("Renamed"), names(helper.getAllObjInstance(Building.class)));
	}

	@Test
	public void allOfATypeComeInTheOrderSaved() {
		Building first=save("B1", "Main", 3);
		save("B2", "Annex", 1);
		helper.saveObjInstance(new Room("R1", "Hall"));
		List<BasePojo> all=helper.getAllObjInstance(Building.class);
		assertEquals(Arrays.asList("Main", "Annex"), names(all));
		assertEquals(first.getSubstanceId(), all.get(0).getSubstanceId());
	}

	@Test
	public void oneIsReadById() {
		save("B1", "Main", 3);
		Building annex=save("B2", "Annex", 1);
		Building read=(Building)helper.getObjBySubstanceId(Building.class, annex.getSubstanceId());
		assertEquals("Annex", read.getName());
		assertEquals(Integer.valueOf(1), read.getFloors());
		assertEquals(annex.getSubstanceId(), read.getSubstanceId());
	}

	@Test
	public void builderQueryFindsMatches() {
		save("B1", "Main", 3);
		save("B2", "Annex", 1);
		EntityQueryBuilder eqb=helper.getEntityCollection().createEntityQueryBuilder("Building");
		eqb.and("floors").greaterThan(2).and("name").is("Main");
		assertEquals(Arrays.asList("Main"), names(helper.getObjInstance(Building.class, eqb)));
	}

	@Test
	public void propertyQueriesFindMatches() {
		save("B1", "Main", 3);
		save("B2", "Annex", 3);
		assertEquals(Arrays.asList("Main", "Annex"), names(helper.getObjByProp(Building.class, "floors", 3)));
		Building unique=(Building)helper.getUniqueObjByProp(Building.class, "objectIdentity", "B2");
		assertEquals("Annex", unique.getName());
		assertNotNull(unique.getSubstanceId());
		assertNull(helper.getUniqueObjByProp(Building.class, "objectIdentity", "B9"));
		assertNull(helper.getObjByProp(Building.class, "height", 3));
		assertNull(helper.getUniqueObjByProp(Building.class, "floors", "three"));
	}

	@Test
	public void conditionsMatchEachWayAndPage() {
		save("B1", "Main", 3);
		save("B2", "Annex", 1);
		save("B3", "Tower", 12);
		save("B4", "Shed", null);
		assertEquals(Arrays.asList("Annex"), names(helper.getObjsByCondition(Building.class, where("name", MATCHTYPE.is, "Annex"))));
		assertEquals(Arrays.asList("Main", "Annex"), names(helper.getObjsByCondition(Building.class, where("name", MATCHTYPE.like, "n+"))));
		assertEquals(Arrays.asList("Annex"), names(helper.getObjsByCondition(Building.class, where("floors", MATCHTYPE.lessThan, 3L))));
		assertEquals(Arrays.asList("Main", "Annex"), names(helper.getObjsByCondition(Building.class, where("floors", MATCHTYPE.lessThanEques, 3.0))));
		assertEquals(Arrays.asList("Tower"), names(helper.getObjsByCondition(Building.class, where("floors", MATCHTYPE.greaterThan, 3))));
		assertEquals(Arrays.asList("Main", "Tower"), names(helper.getObjsByCondition(Building.class, where("floors", MATCHTYPE.greaterThanEquals, 3))));
		assertEquals(Arrays.asList("Main", "Tower", "Shed"), names(helper.getObjsByCondition(Building.class, where("floors", MATCHTYPE.notEquels, 1))));

		List<Map<JOINTYPE,Condition>> both=where("floors", MATCHTYPE.greaterThan, 0);
		both.addAll(where("name", MATCHTYPE.notEquels, "Main"));
		assertEquals(Arrays.asList("Annex", "Tower"), names(helper.getObjsByCondition(Building.class, both)));
		assertEquals(2, helper.getObjsNumByCondition(Building.class, both));
		both.addAll(where("name", MATCHTYPE.like, 5));
		assertEquals(0, helper.getObjsNumByCondition(Building.class, both));

		List<Map<JOINTYPE,Condition>> all=where("name", MATCHTYPE.like, ".");
		assertEquals(Arrays.asList("Annex", "Tower"), names(helper.getObjsByConditionAndLocation(Building.class, all, 1, 2)));
		assertEquals(Arrays.asList("Shed"), names(helper.getObjsByConditionAndLocation(Building.class, all, 3, 2)));
	}

	@Test
	public void noConditionsGiveNullAndZero() {
		save("B1", "Main", 3);
		assertNull(helper.getObjsByCondition(Building.class, new ArrayList<Map<JOINTYPE,Condition>>()));
		assertNull(helper.getObjsByConditionAndLocation(Building.class, null, 0, 10));
		assertEquals(0, helper.getObjsNumByCondition(Building.class, new ArrayList<Map<JOINTYPE,Condition>>()));
	}

	@Test
	public void updateChangesTheStoredValues() {
		Building building=save("B1", "Main", 3);
		building.setFloors(4);
		assertTrue(helper.updateObjInstance(building));
		assertEquals(Integer.valueOf(4), ((Building)helper.getObjBySubstanceId(Building.class, building.getSubstanceId())).getFloors());
		assertFalse(helper.updateObjInstance(new Building("B2", "Never saved", 1)));
	}

	@Test
	public void deleteRemovesOneByPojoByIdOrAll() {
		Building main=save("B1", "Main", 3);
		Building annex=save("B2", "Annex", 1);
		save("B3", "Tower", 12);
		assertTrue(helper.deleteObjInstance(main));
		assertTrue(helper.deleteObjInstanceById(Building.class, annex.getSubstanceId()));
		assertEquals(Arrays.asList("Tower"), names(helper.getAllObjInstance(Building.class)));
		assertTrue(helper.deleteAllObjInstance(Building.class));
		assertEquals(0, helper.getAllObjInstance(Building.class).size());
	}

	@Test
	public void deletingWhatIsNotStoredFails() {
		Building main=save("B1", "Main", 3);
		assertTrue(helper.deleteObjInstance(main));
		assertFalse(helper.deleteObjInstance(main));
		assertFalse(helper.deleteObjInstanceById(Building.class, main.getSubstanceId()));
	}

	@Test
	public void pojosAndEntitiesConvertBothWays() {
		Building building=save("B1", "Main", 3);
		Entity entity=helper.transfPojoToEntity(building);
		assertEquals("Building", entity.getEntityModelName());
		assertEquals(building.getSubstanceId(), entity.getSubstanceId());
		assertEquals("Main", entity.getAttribute("name").getValue());

		Building back=(Building)helper.transfEntityToPojo(entity, Building.class);
		assertEquals("B1", back.getObjectIdentity());
		assertEquals(building.getSubstanceId(), back.getSubstanceId());
		Building found=(Building)helper.getPojoBySubstance(entity, "com.syvonia.objectMapper.fixture.building.pojo");
		assertEquals(Integer.valueOf(3), found.getFloors());
	}
}
