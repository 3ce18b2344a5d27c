/*
 * Checks the history ObjectHelper writes into an OperationRecord model: each record names the
 * operation, the object and its parent with display names read from objectCfg.cfg, and the session
 * user. setUp writes that file into a temporary web root, binds a mock request on it to the
 * thread's action context and defines the record model before any test call; tearDown clears the
 * context. records() flattens the stored records to one string each, in stored order.
 */
package com.syvonia.objectMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

import com.opensymphony.xwork2.ActionContext;
import com.syvonia.objectMapper.fixture.building.pojo.Building;
import com.syvonia.objectMapper.fixture.room.pojo.Room;
import com.syvonia.substance.service.EntityCursor;
import com.syvonia.substance.tool.Entity;
import com.syvonia.substance.tool.EntityModel;

public class HistoryTest {
	@Rule
	public TemporaryFolder webRoot=new TemporaryFolder();

	private ObjectHelper helper;
	private File cfg;

	@Before
	public void setUp() throws Exception {
		cfg=webRoot.newFile("objectCfg.cfg");
		// Lines that are blank, lack '=' or have an empty key are dropped, and a line splits at
		// its first '=', so Kind maps to a=b, as the last test expects.
		Files.write(cfg.toPath(), Arrays.asList("Building=Tower block", "", "no separator", "=Nameless", "Room=Chamber", "Kind=a=b"), StandardCharsets.UTF_8);
		MockHttpServletRequest request=new MockHttpServletRequest(new MockServletContext("file:"+webRoot.getRoot().getAbsolutePath()));
		// Two entries per list; every expected record shows u1 with the first alias, so only the
		// first entry of each list is used.
		request.getSession().setAttribute("username", Arrays.asList("u1", "u2"));
		request.getSession().setAttribute("username_alias", Arrays.asList("Alice", "Bob"));
		ActionContext.of(new HashMap<String,Object>()).bind();
		ServletActionContext.setRequest(request);

		helper=ObjectHelperTest.newHelper();
		// Every attribute is a String except time; a helper whose database lacks this model
		// records nothing.
		EntityModel record=new EntityModel("OperationRecord");
		for(String name:("id parentObjectType parentObjectInsName parentObjectInsId parentObjectTypeName objectInsName"
				+" objectInsId objectType objectTypeName time userId userName operation").split(" ")){
			record.createAttribute(name, "time".equals(name)?"java.util.Date":"java.lang.String", 0, true, false);
		}
		helper.getEntityCollection().saveEntityModel(record);
	}

	@After
	public void tearDown() {
		ActionContext.clear();
	}

	/**
	 * @return each record as "operation object (type name) in parent (parent type name) by user"
	 */
	private List<String> records() {
		List<String> records=new ArrayList<String>();
		EntityCursor cursor=helper.getEntityCollection().findData("OperationRecord");
		while(cursor.hasNext()){
			Entity record=cursor.next();
			// A record with no parent prints as "in / ()", its parent values being empty.
			records.add(value(record, "operation")+" "+value(record, "objectInsId")+"/"+value(record, "objectInsName")
					+" ("+value(record, "objectTypeName")+") in "+value(record, "parentObjectInsId")+"/"
					+value(record, "parentObjectInsName")+" ("+value(record, "parentObjectTypeName")+") by "
					+value(record, "userId")+"/"+value(record, "userName"));
		}
		return records;
	}

	private static Object value(Entity entity,String name) {
		return entity.getAttribute(name).getValue();
	}

	/**
	 * @return whether this process holds the file open, from the links in /proc/self/fd
	 */
	private static boolean isOpen(File file) throws IOException {
		// Each entry of /proc/self/fd is a link to a file the process holds open, so this check
		// works only on Linux-like systems.
		try(DirectoryStream<Path> handles=Files.newDirectoryStream(Paths.get("/proc/self/fd"))){
			for(Path handle:handles){
				// getCanonicalFile follows the link, and the target's canonical form is compared
				// with the file's.
				if(handle.toFile().getCanonicalFile().equals(file.getCanonicalFile())){
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void savingUpdatingRelatingAndDeletingLeaveRecords() {
		Building main=new Building("B1", "Main", 3);
		Room office=new Room("R1", "Office");
		helper.saveObjInstance(main);
		helper.saveObjInstance(office);
		assertTrue(helper.createRelation(main, office));
		office.setName("Study");
		helper.updateObjInstance(office);
		Room hall=new Room("R2", "Hall");
		helper.saveOrUpdateObjectInstance(hall);
		// The relation is made from the parent's type and objectIdentity, with the room read back
		// by property.
		assertTrue(helper.createRelationByParentIdAndSubObject("Building", "B1", (Room)helper.getUniqueObjByProp(Room.class, "objectIdentity", "R2"), "Clean"));
		helper.deleteObjInstance(office);
		helper.deleteObjInstanceById(Building.class, main.getSubstanceId());
		helper.deleteAllObjInstance(Room.class);
		assertEquals(Arrays.asList(
				"add B1/Main (Tower block) in / () by u1/Alice",
				"add R1/Office (Chamber) in B1/Main (Tower block) by u1/Alice",
				"update R1/Study (Chamber) in B1/Main (Tower block) by u1/Alice",
				"add R2/Hall (Chamber) in B1/Main (Tower block) by u1/Alice",
				"delete R1/Study (Chamber) in B1/Main (Tower block) by u1/Alice",
				"delete B1/Main (Tower block) in / () by u1/Alice",
				"delete R2/Hall (Chamber) in / () by u1/Alice"), records());
	}

	@Test
	public void saveOrUpdateOfAStoredObjectRecordsUpdate() {
		Building main=new Building("B1", "Main", 3);
		helper.saveObjInstance(main);
		main.setName("Renamed");
		assertTrue(helper.saveOrUpdateObjectInstance(main));
		assertEquals("update B1/Renamed (Tower block) in / () by u1/Alice", records().get(1));
	}

	@Test
	public void withoutARecordModelNothingIsRecorded() {
		ObjectHelper plain=ObjectHelperTest.newHelper();
		assertTrue(plain.saveObjInstance(new Building("B1", "Main", 3)));
		assertEquals(0, plain.getEntityCollection().findData("OperationRecord").count());
	}

	@Test
	public void displayNamesComeFromTheConfigFile() throws IOException {
		Map<String,String> names=new HashMap<String,String>();
		names.put("Building", "Tower block");
		names.put("Room", "Chamber");
		names.put("Kind", "a=b");
		assertEquals(names, helper.getObjectChineseNames());
		assertEquals("Chamber", helper.getChineseName("Room"));
		assertEquals("", helper.getChineseName("Floor"));
		// The file is not held open after reading.
		assertFalse(isOpen(cfg));
		assertTrue(cfg.delete());
		assertNull(helper.getObjectChineseNames());
		assertEquals("", helper.getChineseName("Room"));
	}
}
