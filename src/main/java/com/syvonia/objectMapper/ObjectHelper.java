/*
 * Maps plain objects that extend BasePojo onto Entity records in an entity database reached
 * through one shared EntityCollection, and maps stored entities back into new objects. Reflection
 * drives the mapping: ObjectMapping annotations on declared fields define models, getters copy
 * values into entities, OGNL writes attribute values into fresh instances, and the superclass's
 * getSubstanceId and setSubstanceId carry the store id in both directions. Query methods turn
 * lists of Condition maps into EntityQueryBuilder clauses, and relation methods link or look up
 * parent and child entities through plain or include relations. Several writes also append or
 * amend OperationRecord history entries, taking user values from the Struts session and display
 * names from a config file at the web root. Most failures are printed and turned into false, null,
 * 0 or an empty list.
 */
package com.syvonia.objectMapper;

import com.syvonia.substance.Substance;
import com.syvonia.substance.SubstanceConsequence;
import com.syvonia.substance.SubstanceException;
import com.syvonia.substance.service.EntityCollection;
import com.syvonia.substance.service.EntityCursor;
import com.syvonia.substance.service.EntityDBManager;
import com.syvonia.substance.service.EntityQueryBuilder;
import com.syvonia.substance.tool.Entity;
import com.syvonia.substance.tool.EntityModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import ognl.Ognl;
import ognl.OgnlException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * 实体与持久化对象的映射帮助类，具备常用增删改查方法，方便建立后台与中央服务器的连接
 */
public class ObjectHelper {
	/**
	 * Store connection shared by every method, set by a constructor or by setEntityCollection. If
	 * a constructor's connection setup throws, it stays null and later calls fail on it.
	 */
	EntityCollection entityCollection;
	
	/**
	 * Receives the error logged by saveOrUpdateObjectInstance and the messages written while
	 * reading objectCfg.cfg.
	 */
	Logger logger=Logger.getLogger(ObjectHelper.class);
	
	/**
	 * 默认实体数据库中央服务器地址,默认数据库名为IOSM，默认连接端口号为27017
	 */
	public ObjectHelper() {
		// Host, database IOSM and port 27017 are fixed here. Any exception during setup is only
		// printed, so the object is still built without a collection.
		EntityDBManager edbm=null;
		try {
			edbm = new EntityDBManager();
			edbm.setHost("127.0.0.1");
			edbm.setDbName("IOSM");
			edbm.setPort(27017);
			entityCollection=edbm.getCollection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 实体数据库中央服务器
	 * @param host 中央服务器ip
	 * @param dbName 数据库名称
	 */
	public ObjectHelper(String host,String dbName) {
		// Same setup as the no-argument constructor, but with the caller's host and database name;
		// the port stays 27017.
		EntityDBManager edbm=null;
		try {
			edbm = new EntityDBManager();
			edbm.setHost(host);
			edbm.setDbName(dbName);
			edbm.setPort(27017);
			entityCollection=edbm.getCollection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建模型
	 * @param classz 模型对应的类
	 * @return
	 */
	public boolean createModel(Class<?> classz){
		boolean result=true;
		String modelName=null;
		EntityModel em=null;
		try {
			modelName=classz.getSimpleName();
			em=new EntityModel(modelName);
			
			String name=null;
			String type=null;
			int columnLength=0;
			boolean nullable=false;
			boolean isprimary=false;
			// The model takes the class's simple name and gets one attribute per declared field
			// whose first annotation is ObjectMapping. A field with no annotation only prints a
			// message, and a field whose first annotation is something else is skipped. The
			// attribute type is the field type's full name, e.g. java.lang.String, and
			// ObjectMapping.type() is not read here.
			Field[] fields=classz.getDeclaredFields();
			for(Field field:fields){
				name=field.getName();
				type=field.getType().getName();
				// The per-field values are reset on each pass so that one field's settings cannot
				// carry over to the next field.
				columnLength=0;
				nullable=false;
				isprimary=false;
				Annotation[] anns=field.getDeclaredAnnotations();
				if(anns.length<1){
					System.out.println(name+",no annotation");
				}else{
					if(anns[0] instanceof ObjectMapping){
						ObjectMapping omp=(ObjectMapping)anns[0];
						// Only lengths above 1 are passed on: length=32 gives 32, while length=1
						// or 0 leaves columnLength at 0.
						if(omp.length()>1){
							columnLength=omp.length();
						}
						if(omp.nullable()){
							nullable=omp.nullable();
						}
						if(omp.isprimary()){
							isprimary=omp.isprimary();
						}
						em.createAttribute(name, type, columnLength, nullable, isprimary);
					}
				}
			}
			// The model is saved once, after all attributes are added. Any exception, including
			// one from a null collection, makes the result false.
			entityCollection.saveEntityModel(em);	
		} catch(Exception e){
			result=false;
			e.printStackTrace();
		} 
		return result;
	}
	
	/**
	 * 更新已存在模型
	 * @param classz 待更新模型对应的类
	 * @return
	 */
	public boolean modifyModel(Class<?> classz){
		boolean result=true;
		String modelName=null;
		EntityModel em=null;
		try {
			modelName=classz.getSimpleName();
			// Loads the stored model by the class's simple name. If getModel yields null and the
			// class has an ObjectMapping field, the first createAttribute call throws and the
			// method returns false.
			em=entityCollection.getModel(modelName);
			
			String name=null;
			String type=null;
			int columnLength=0;
			boolean nullable=false;
			boolean isprimary=false;
			Field[] fields=classz.getDeclaredFields();
			for(Field field:fields){
				Annotation[] anns=field.getDeclaredAnnotations();
				if(anns.length<1){
					continue;
				}
				name=field.getName();
				// Unlike createModel, the default type is the simple type name (String, not
				// java.lang.String), and a non-blank ObjectMapping.type() longer than one
				// character replaces it.
				type=field.getType().getSimpleName();
				columnLength=0;
				nullable=false;
				isprimary=false;
				if(anns[0] instanceof ObjectMapping){
					ObjectMapping omp=(ObjectMapping)anns[0];
					if(omp.type().length()>1){
						type=omp.type();
					}
					if(omp.length()>1){
						columnLength=omp.length();
					}
					if(omp.nullable()){
						nullable=omp.nullable();
					}
					if(omp.isprimary()){
						isprimary=omp.isprimary();
					}
					em.createAttribute(name, type, columnLength, nullable, isprimary);
				}
				// The update call sits inside the loop, so the model is written once for each
				// annotated field, including fields whose first annotation is not ObjectMapping. A
				// class with no annotated fields writes nothing.
				entityCollection.updateEntityModel(em);
			}
		} catch(Exception e){
			result=false;
			e.printStackTrace();
		} 
		return result;
	}
	
	/**
	 * 保存对象
	 * @param obj 对象
	 * @return
	 */
	public boolean saveObjInstance(BasePojo obj){
		boolean result=true;
		// obj must be non-null; its class's simple name, e.g. CampusZone, selects the stored
		// model.
		Class<?> cls = obj.getClass();     
		//获取模型      
		String modelName=cls.getSimpleName();
		EntityModel em=entityCollection.getModel(modelName);
		
		Entity entity=null;
		try {
			// If no Entity can be built from the model, false is returned before anything is
			// saved.
			entity=new Entity(em);
		} catch (SubstanceException e1) {
			e1.printStackTrace();
			return false;
		}
		// The attribute names go into a set so that each declared field can be tested quickly;
		// only fields that are also model attributes are copied.
		String[] attrnames=entity.getAttributeNames();
		Set<String> attrnameset=new HashSet<>();
		for(String attrname:attrnames)
		{
			attrnameset.add(attrname);
		}
		//获取所有属性          
		Field[] fields = cls.getDeclaredFields();    
		for(Field field : fields){            
			String fieldName=field.getName();    
			Method method=null;
			//获取方法            
			String methodName = "get"+ fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);            
			if(attrnameset.contains(fieldName)){
				try {                
					//调用原pojo的getter方法                
					//没有get和set方法时 exception
					try {
						method = cls.getDeclaredMethod(methodName);
					} catch (NoSuchMethodException e) {
						// Fields whose type name ends in "boolean" after lower-casing, i.e.
						// boolean or java.lang.Boolean, fall back to an isX getter: active becomes
						// isActive. Other fields without a getter are skipped, which leaves the
						// attribute unset and the result unchanged.
						if(field.getType().getName().toLowerCase().endsWith("boolean")){
							methodName="is"+ fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);
							method = cls.getDeclaredMethod(methodName);
						}else{
							e.printStackTrace();
							continue;
						}
					}
					// If a getter fails, the result becomes false, but the loop goes on and the
					// entity is still saved with the values that were read.
					Object returnValue  = method.invoke(obj);                
					entity.getAttribute(fieldName).setValue(returnValue);
				} catch (SecurityException e) {                
					e.printStackTrace();
					result=false;
				} catch (NoSuchMethodException e) {                
					e.printStackTrace();
					result=false;
				} catch (Exception e) {                
					e.printStackTrace();        
					result=false;
				}    
			}
		}
		try {
			entityCollection.saveEntity(entity);
			// After the save, the id assigned by the store is written back into the pojo through
			// the direct superclass's setSubstanceId. setAccessible lets a non-public setter work,
			// but that superclass must declare the method.
			String substanceId=entity.getSubstanceId();
			try {
				Method method = obj.getClass().getSuperclass().getDeclaredMethod("setSubstanceId",String.class);
				method.setAccessible(true);
				method.invoke(obj, substanceId);
				
				//增加修改记录
				this.saveOperationRecord("add", entity);
			} catch (Exception e) {
				// A failure while writing back the id or the "add" history record is only printed
				// and does not change the result.
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result=false;
		}
		return result;
	}
	
	/**
	 * 保存或更新对象
	 * @param object 待存对象
	 * @return
	 */
	public boolean saveOrUpdateObjectInstance(BasePojo object){
		boolean result=true;
		Entity entity;
		try {
			// Conversion returns null when the model or id cannot be read. The
			// NullPointerException from the next call is then caught below, and the method returns
			// false.
			entity = this.transfPojoToEntity(object);
			//增加修改记录
			if (entity.getSubstanceId() == null || "".equals(entity.getSubstanceId())) {
				this.saveOperationRecord("add", entity);
			} else {
				this.saveOperationRecord("update", entity);
			}
			// The history record is written before the save: "add" when the substance id is null
			// or empty, as saveOrUpdateEntity then saves it, and "update" otherwise.
			entityCollection.saveOrUpdateEntity(entity);
		} catch (Exception e) {
			// The exception message goes to the log4j logger in addition to the printed stack
			// trace.
			logger.error("Exception occured when invoke saveOrUpdate method!\n"+e.getMessage());
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 根据查询条件获取对象列表
	 * @param eqb 查询构造器EntityQueryBuilder，详见数据库使用说明
	 * @return
	 */
	public List<BasePojo> getObjInstance(Class<?> classz,EntityQueryBuilder eqb){
		List<BasePojo> objs=new ArrayList<BasePojo>();
		BasePojo obj=null;
		// The query runs exactly as the caller built it; classz only decides which class is
		// instantiated and which field names are copied.
		EntityCursor ec=eqb.get();
		Field[] fields=classz.getDeclaredFields();
		Set<String> fieldNames=new HashSet<String>();
		// Only entity attributes that have a declared field of the same name are copied into the
		// object.
		for(Field field:fields){
			fieldNames.add(field.getName());
		}
		Entity entity;
		String[] atnames;
		while(ec.hasNext()){
			entity=ec.next();
			try {
				// Needs an accessible no-argument constructor. If instantiation fails, that entity
				// is skipped, so the list can be shorter than the cursor.
				obj = (BasePojo)classz.newInstance();
				atnames=entity.getAttributeNames();
				for(String name:atnames){
					if(fieldNames.contains(name)){
						Object value=entity.getAttribute(name).getValue();
						try {
							// OGNL sets the property by name. A value OGNL cannot apply is
							// printed, and the property keeps its default.
							Ognl.setValue(name, obj, value);
						} catch (OgnlException e) {
							e.printStackTrace();
						}
						// The id is set inside the attribute loop, so it is repeated for each
						// copied attribute. An entity none of whose attributes match a field keeps
						// whatever id the constructor gave.
						String substanceId=entity.getSubstanceId();
						try {
							Method method = classz.getSuperclass().getDeclaredMethod("setSubstanceId", String.class);
							method.setAccessible(true);
							method.invoke(obj, substanceId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
				objs.add(obj);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// The cursor is closed after full iteration; an exception thrown by the cursor itself
		// leaves the method before this line.
		ec.close();
		return objs;
	}
	
	/**
	 * 获取当前类型所有对象
	 * @param classz BasePojo子类 例如CampusZone.class
	 * @return
	 */
	public List<BasePojo> getAllObjInstance(Class<?> classz){
		List<BasePojo> objs=new ArrayList<BasePojo>();
		BasePojo obj=null;
		String modelName=classz.getSimpleName();
		// Reads every stored entity of the model named by the class's simple name, with no filter.
		EntityCursor ec=entityCollection.findData(modelName);
		Field[] fields=classz.getDeclaredFields();
		Set<String> fieldNames=new HashSet<String>();
		for(Field field:fields){
			fieldNames.add(field.getName());
		}
		Entity entity;
		String[] atnames;
		while(ec.hasNext()){
			entity=ec.next();
			try {
				obj = (BasePojo)classz.newInstance();
				atnames=entity.getAttributeNames();
				for(String name:atnames){
					if(fieldNames.contains(name)){
						Object value=entity.getAttribute(name).getValue();
						try {
							Ognl.setValue(name, obj, value);
						} catch (OgnlException e) {
							e.printStackTrace();
						}
					}
				}
				// Here the id is set once per entity, after its attributes, whether or not any
				// attribute matched a field.
				String substanceId=entity.getSubstanceId();
				try {
					Method method = classz.getSuperclass().getDeclaredMethod("setSubstanceId", String.class);
					method.setAccessible(true);
					method.invoke(obj, substanceId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				objs.add(obj);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		ec.close();
		return objs;
	}
	
	/**
	 * 删除当前类型的所有实例
	 * @param classz Basepojo子类 例如CampusZone.class
	 * @return
	 */
	public boolean deleteAllObjInstance(Class<?> classz){
		boolean result=true;
		String modelName=classz.getSimpleName();
		EntityCursor ec=entityCollection.findData(modelName);
		Entity entity;
		while(ec.hasNext()){
			entity=ec.next();
			try {
				// Entities are removed one at a time as the cursor walks them. The "delete"
				// history record below is written after each attempt, whether or not that removal
				// succeeded.
				entityCollection.removeData(entity);
			} catch (Exception e) {
				// A failed removal makes the result false, but the loop continues with the
				// remaining entities.
				result=false;
				e.printStackTrace();
			}
			//删除修改记录
			this.saveOperationRecord("delete", entity);
		}
		ec.close();
		return result;
	}
	
	/**
	 * BasePojo类型对象转化为Entity类型
	 * @param pojo BasePojo子类对象
	 * @return entity对应entity对象
	 */
	public Entity transfPojoToEntity(BasePojo pojo){
		Entity entity;
		//得到pojo的Class对象    
		Class<?> cls = pojo.getClass();     
		//获取模型
		String modelName=cls.getName();
		// The model name is the text after the last dot of the full class name:
		// com.syvonia.x.CampusZone gives CampusZone, the same as getSimpleName for a top-level
		// class.
		modelName=modelName.substring(modelName.lastIndexOf(".")+1);
		EntityModel em=entityCollection.getModel(modelName);
		try {
			// Returns null if constructing the Entity throws SubstanceException.
			entity=new Entity(em);
		} catch (SubstanceException e1) {
			e1.printStackTrace();
			return null;
		}
		String[] attrnames=entity.getAttributeNames();
		Set<String> attrnameset=new HashSet<>();
		for(String attrname:attrnames)
		{
			attrnameset.add(attrname);
		}
		//获取所有属性     
		Field[] fields = cls.getDeclaredFields();    
		for(Field field : fields){            
			String fieldName=field.getName();
			//获取方法            
			String methodName = "get"+ fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);    
			if(attrnameset.contains(fieldName)){
				try {                
					//调用原pojo的getter方法                
					Method method = cls.getDeclaredMethod(methodName);                
					//调用原pojo对象的getter方法                
					Object returnValue = method.invoke(pojo);                
					entity.getAttribute(fieldName).setValue(returnValue);
				} catch (SecurityException e) {                
					e.printStackTrace();
				} catch (NoSuchMethodException e) {                
					e.printStackTrace();
				} catch (Exception e) {                
					e.printStackTrace();
				}    
			}
		}
		try {
			// The id comes from the direct superclass's getSubstanceId, called without
			// setAccessible; if that fails, the whole conversion returns null. A null or empty id
			// passes through unchanged, which saveOrUpdateObjectInstance checks to choose between
			// "add" and "update".
			Method method = cls.getSuperclass().getDeclaredMethod("getSubstanceId");
			String returnValue  = (String)method.invoke(pojo);      
			entity.setSubstanceId(returnValue);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return entity;
	}
	
	/**
	 * Entity类型对象转化为BasePojo类型
	 * @param entity 待转化Entity对象
	 * @param classz BasePojo子类 例如CampusZone.class
	 * @return pojo对应pojo对象
	 */
	public BasePojo transfEntityToPojo(Entity entity,Class<?> classz){
		// entity must be non-null, otherwise a NullPointerException reaches the caller.
		// getObjBySubstanceId passes on findDataById's result without a check.
		String[] attrnames=entity.getAttributeNames();
		Set<String> attrnameset=new HashSet<>();
		for(String attrname:attrnames)
		{
			attrnameset.add(attrname);
		}
		BasePojo obj=null;
		try {
			// Needs an accessible no-argument constructor; if instantiation fails, the method
			// returns null.
			obj = (BasePojo)classz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		Field[] fields=classz.getDeclaredFields();
		// Walks the class's own declared fields, not the attribute list, so inherited fields are
		// never filled.
		for(Field field:fields){
			String fieldName=field.getName();
			if(attrnameset.contains(fieldName)){
				try {
					// Unlike the list readers, an OGNL failure here discards the whole object and
					// returns null.
					Ognl.setValue(fieldName, obj, entity.getAttribute(fieldName).getValue());
				} catch (OgnlException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		try {
			final Method method = classz.getSuperclass().getDeclaredMethod("setSubstanceId", String.class);
			method.setAccessible(true);
			// A failure to write the id is only printed; the object is still returned, without its
			// id.
			method.invoke(obj,entity.getSubstanceId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 根据主键SubstanceId修改某个对象实例中<br>
	 * 其他属性不变，仅改变已有属性值
	 * @param pojo 待更新pojo对象
	 * @return
	 */
	public boolean updateObjInstance(BasePojo pojo){
		boolean result=true;
		try {
			// updateEntity writes the converted values using the pojo's substance id, and then an
			// "update" record is added. Only SubstanceException is caught here; other runtime
			// exceptions reach the caller.
			Entity entity=transfPojoToEntity(pojo);
			entityCollection.updateEntity(entity);
			//增加修改记录
			this.saveOperationRecord("update", entity);
		} catch (SubstanceException e) {
			result=false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 删除指定的对象
	 * @param pojo  待删除对象pojo
	 * @return
	 */
	public boolean deleteObjInstance(BasePojo pojo){
		boolean result=true;
		try {
			// The record is written first and the removal second. An exception from conversion,
			// recording or removal gives false.
			Entity entity=transfPojoToEntity(pojo);
			//删除修改记录
			this.saveOperationRecord("delete", entity);
			entityCollection.removeData(entity);
		} catch (Exception e) {
			result=false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 删除指定类型节点中的对象
	 * @param classz 实体模型对应的类
	 * @param substanceId 主键
	 * @return
	 */
	public boolean deleteObjInstanceById(Class<?> classz, String substanceId){
		boolean result=true;
		try {
			// The entity is found by model simple name and id, so no pojo is needed; recording and
			// removal follow in the same order as in deleteObjInstance.
			Entity entity = entityCollection.findDataById(classz.getSimpleName(),substanceId);
			//删除修改记录
			this.saveOperationRecord("delete", entity);
			entityCollection.removeData(entity);
		} catch (Exception e) {
			result=false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据指定属性查询对象
	 * @param classz pojo子类
	 * @param propName 属性名称
	 * @param propValue 属性值
	 * @return
	 */
	public List<BasePojo> getObjByProp(Class<?> classz,String propName,Object propValue){
		// The builder targets the model named by the class's simple name.
		EntityQueryBuilder eqb=entityCollection.createEntityQueryBuilder(classz.getSimpleName());
		EntityCursor ec=null;
		BasePojo tempobj=null;
		Method method=null;
		try {
			// A temporary instance is filled first, so a property name or value that OGNL cannot
			// apply fails before the query is built, and null is returned.
			tempobj = (BasePojo)classz.newInstance();
			Ognl.setValue(propName, tempobj, propValue);
			// This lookup requires a getter declared on classz itself: property "name" needs
			// getName, or null is returned. The variable is reused later for the id setter.
			method=classz.getDeclaredMethod("get"+ propName.substring(0, 1).toUpperCase()+propName.substring(1));
			// A single equality clause, comparing propName against the value as given.
			eqb.and(propName).is(propValue);
			ec=eqb.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BasePojo obj=null;
		String[] atnames;
		Entity entity;
		List<BasePojo> basePojos=new ArrayList<BasePojo>();
		Field[] fields=classz.getDeclaredFields();
		Set<String> fieldNames=new HashSet<String>();
		for(Field field:fields){
			fieldNames.add(field.getName());
		}
		while(ec.hasNext()){
			entity=ec.next();
			try {
				obj=(BasePojo)classz.newInstance();
				atnames=entity.getAttributeNames();
				for(String attrName:atnames){
					if(fieldNames.contains(attrName)){
						Object value=entity.getAttribute(attrName).getValue();
						try {
							Ognl.setValue(attrName, obj, value);
						} catch (OgnlException e) {
							e.printStackTrace();
						}
						// As in getObjInstance, the id is written again for each attribute that
						// matches a field.
						String substanceId=entity.getSubstanceId();
						try {
							method = classz.getSuperclass().getDeclaredMethod("setSubstanceId", String.class);
							method.setAccessible(true);
							method.invoke(obj, substanceId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				basePojos.add(obj);
			} catch (Exception e){
				e.printStackTrace();
				// After one entity fails, the result is null. Later adds then throw inside the
				// same try and keep it null, while the cursor is still drained and closed.
				basePojos=null;
			}
		}
		ec.close();
		return basePojos;
	}
	
	/**
	 * 根据指定唯一属性查询对象
	 * @param classz pojo子类
	 * @param propName 属性名称
	 * @param propValue 属性值
	 * @return
	 */
	public BasePojo getUniqueObjByProp(Class<?> classz,String propName,Object propValue){
		EntityQueryBuilder eqb=entityCollection.createEntityQueryBuilder(classz.getSimpleName());
		EntityCursor ec=null;
		BasePojo tempobj=null;
		Method method=null;
		try {
			tempobj = (BasePojo)classz.newInstance();
			Ognl.setValue(propName, tempobj, propValue);
			method=classz.getDeclaredMethod("get"+ propName.substring(0, 1).toUpperCase()+propName.substring(1));
			eqb.and(propName).is(propValue);
			ec=eqb.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BasePojo obj=null;
		String[] atnames;
		Entity entity;
		Field[] fields=classz.getDeclaredFields();
		Set<String> fieldNames=new HashSet<String>();
		for(Field field:fields){
			fieldNames.add(field.getName());
		}
		// Only the first entity the cursor returns is used and any further matches are ignored;
		// with no match, null is returned.
		if(ec.hasNext()){
			entity=ec.next();
			try {
				obj=(BasePojo)classz.newInstance();
				atnames=entity.getAttributeNames();
				for(String attrName:atnames){
					if(fieldNames.contains(attrName)){
						Object value=entity.getAttribute(attrName).getValue();
						try {
							Ognl.setValue(attrName, obj, value);
						} catch (OgnlException e) {
							e.printStackTrace();
						}
						String substanceId=entity.getSubstanceId();
						try {
							method = classz.getSuperclass().getDeclaredMethod("setSubstanceId", String.class);
							method.setAccessible(true);
							method.invoke(obj, substanceId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
				// If building that first object fails, the method returns null instead of a partly
				// filled object.
				obj=null;
			}
		}
		ec.close();
		return obj;
	}
	
	/**
	 * 根据指定查询条件集合(Map集合)查询对象列表
	 * @param classz javabean类
	 * @param conditionMaps 查询条件集合
	 * @return
	 */
	public List<BasePojo> getObjsByCondition(Class<?> classz,List<Map<JOINTYPE,Condition>> conditionMaps){
		//创建查询构建器
		EntityQueryBuilder eqb=entityCollection.createEntityQueryBuilder(classz.getSimpleName());
		List<BasePojo> basePojos=new ArrayList<BasePojo>();
		BasePojo obj=null;
		Entity entity;
		EntityCursor ec=null;
		// A null or empty condition list returns null rather than all objects;
		// getObjsNumByCondition returns 0 for the same input.
		if(conditionMaps==null||conditionMaps.size()==0){
			return null;
		}
		try {
			for(Map<JOINTYPE,Condition> conditions:conditionMaps){
				// Only the first key of each map is read, so each map carries one clause. For
				// example, [{and: name is "A"}, {and: age greaterThan 3}] builds name = "A" AND
				// age > 3.
				JOINTYPE joinType=(JOINTYPE)conditions.keySet().toArray()[0];
				Condition condition=conditions.get(joinType);
				MATCHTYPE matchType=condition.getMatchType();
				String fieldName=condition.getFieldName();
				Object fieldValue =condition.getFieldValue();
				// Only the "and" join type adds a clause. Other join types and unlisted match
				// types add nothing, which leaves the query wider.
				switch (joinType) {
					case and:
						switch (matchType) {
							case is:
								eqb.and(fieldName).is(fieldValue);
								break;
							case like:
								// "like" compiles the value as a Java regular expression, so the
								// value must be a String. A non-String value or an invalid pattern
								// ends the method with null.
								eqb.and(fieldName).regex(Pattern.compile((String) fieldValue));
								break;
							case lessThan:
								eqb.and(fieldName).lessThan(fieldValue);
								break;
							case lessThanEques:
								eqb.and(fieldName).lessThanEques(fieldValue);
								break;
							case greaterThan:
								eqb.and(fieldName).greaterThan(fieldValue);
								break;
							case greaterThanEquals:
								eqb.and(fieldName).greaterThanEquals(fieldValue);
								break;
							case notEquels:
								eqb.and(fieldName).notEquels(fieldValue);
								break;
	
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			ec = eqb.get();
			while (ec.hasNext()) {
				entity = ec.next();
				// Entities that fail conversion are dropped, so they never appear as null entries
				// in the list.
				obj = this.transfEntityToPojo(entity, classz);
				if (obj != null) {
					basePojos.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			basePojos = null;
		} finally {
			ec.close();
		}
		return basePojos;
	}
	
	/**
	 * 根据ID获取实体对象
	 * @param classz javabean类
	 * @param substanceId
	 */
	public BasePojo getObjBySubstanceId(Class<?> classz,String substanceId){
		String modelName=classz.getSimpleName();
		// The entity is read by the class's simple name and the id, then passed straight to
		// transfEntityToPojo.
		Entity entity=entityCollection.findDataById(modelName, substanceId);
		return this.transfEntityToPojo(entity, classz);
	}
	
	/****************以下创建删除关系类************************/
	
	/**
	 * 创建对象间包含关系
	 * @param parentPojo 父对象
	 * @param sonPojo 子对象
	 * @return
	 */
	public boolean createRelation(BasePojo parentPojo,BasePojo sonPojo){
		boolean result=true;
		// Both pojos are converted outside the try, so an exception thrown during conversion
		// reaches the caller instead of producing false.
		Entity pEntity=transfPojoToEntity(parentPojo);
		Entity sEntity=transfPojoToEntity(sonPojo);
		try {
			entityCollection.getSubstanceRelation().createIncludeRelation(pEntity, sEntity);
			
			String pType = pEntity.getEntityModelName();
			// The parent's objectIdentity attribute identifies it to updateOperation, which
			// rewrites the child's existing history record to name this parent.
			String pId = (String) pEntity.getAttribute("objectIdentity").getValue();
			this.updateOperation(pType, pId, sEntity);
		} catch (Exception e) {
			result=false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 创建对象间关系
	 * @param parentPojo 父对象
	 * @param sonPojo 子对象
	 * @param description 描述
	 * @return
	 */
	public boolean createRelation(BasePojo parentPojo,BasePojo sonPojo,String description){
		boolean result=true;
		Map<String,String> relationMap=new HashMap<String,String>();
		relationMap.put("relation", description);
		Entity pEntity=transfPojoToEntity(parentPojo);
		Entity sEntity=transfPojoToEntity(sonPojo);
		try {
			// "Include" creates an include relation. Any other description, including null,
			// creates a plain relation with the map {"relation": description}.
			if("Include".equals(description)){
				entityCollection.getSubstanceRelation().createIncludeRelation(pEntity, sEntity);
			}else{
				entityCollection.getSubstanceRelation().createRelation(pEntity, sEntity, relationMap);
			}
			
			String pType = pEntity.getEntityModelName();
			String pId = (String) pEntity.getAttribute("objectIdentity").getValue();
			this.updateOperation(pType, pId, sEntity);
		} catch (Exception e) {
			result=false;
			e.printStackTrace();
		}
		return result;
	}
	
	/****************以下for获取关系类************************/
	
	/**
	 * 根据子对象获取通过普通关系包含的父对象
	 * @param sonObj 子对象
	 * @param parentClass 父对象类型
	 * @return
	 */
	public List<BasePojo> getParentObjsBySonObj(BasePojo sonObj,Class<?> parentClass){
		List<BasePojo> basePojos=new ArrayList<BasePojo>();
		try {
			// Parents linked to the child by plain relations, each converted into parentClass
			// without checking its model name. Entries are null where conversion fails, and an
			// exception gives null without a printed trace.
			List<Substance> entitys=entityCollection.getSubstanceRelation().getPreffixSubstance(transfPojoToEntity(sonObj));
			if (entitys==null) {
				return null;
			}
			for (Substance parent : entitys) {
				BasePojo bp=transfEntityToPojo((Entity)parent, parentClass);
				basePojos.add(bp);
			}
		} catch (Exception e) {
			basePojos=null;
		}
		return basePojos;
	}
	
	/**
	 * 根据子对象获取通过包含关系包含的父对象
	 * @param subObj 子对象
	 * @param parentClass 父对象类型 
	 * @return
	 */
	public List<BasePojo> getParentObjsBySonObjThroughIncludeRelation(BasePojo subObj,Class<?> parentClass){
		List<BasePojo> basePojos=new ArrayList<BasePojo>();
		try {
			// Same as getParentObjsBySonObj, but the parents come from include relations through
			// getParents.
			List<Substance> entitys=entityCollection.getSubstanceRelation().getParents(transfPojoToEntity(subObj));
			if (entitys==null) {
				return null;
			}
			for (Substance parent : entitys) {
				BasePojo bp=transfEntityToPojo((Entity)parent, parentClass);
				basePojos.add(bp);
			}
		} catch (Exception e) {
			basePojos=null;
		}
		return basePojos;
	}
	
	/**
	 * 根据父对象和子类型获取通过普通关系包含的子对象
	 * @param parentObj 父对象
	 * @param sonClass 包含于之中的子类型
	 * @return
	 */
	public List<BasePojo> getSonObjsByParentObj(BasePojo parentObj,Class<?> sonClass){
		List<BasePojo> basePojos=new ArrayList<BasePojo>();
		try {
			// Children linked by plain relations, kept only when their model name equals
			// sonClass's simple name. A null or empty relation list gives an empty list, and an
			// exception gives null.
			List<Substance> substances=entityCollection.getSubstanceRelation().getSubffixSubstance(transfPojoToEntity(parentObj));
			if(substances!=null&&substances.size()>0){
				for(Substance substance:substances){
					if(!substance.getEntityModelName().equals(sonClass.getSimpleName())){
						continue;
					}
					basePojos.add(transfEntityToPojo((Entity)substance, sonClass));
				}
				return basePojos;
			}
		} catch (Exception e) {
			basePojos=null;
		}
		return basePojos;
	}

	/**
	 * 根据父对象和子类型路径获取通过普通关系包含的子对象列表
	 * @param parentObj 父对象
	 * @param subClassPath 子节点包路径前缀，子节点类名按 路径.模型名小写.pojo.模型名 拼接
	 * @param relation 父子间关联关系
	 * @return
	 */
	public List<BasePojo> getSubObjsByParentObjAndRelation(BasePojo parentObj, String subClassPath, String relation){
		// A null or empty relation returns null before any lookup.
		if(relation!=null&&!"".equals(relation)){
			List<BasePojo> basePojos=new ArrayList<>();
			Map<String,String> relationMap=new HashMap<>();
			relationMap.put("relation", relation);
			try {
				List<Substance> substances=null;
				// "Include" reads include children; any other value reads plain relations filtered
				// by {"relation": relation}.
				if("Include".equals(relation)){
					substances = entityCollection.getSubstanceRelation().getChildren(transfPojoToEntity(parentObj));
				}else{
					substances=entityCollection.getSubstanceRelation().getSubffixSubstance(transfPojoToEntity(parentObj), relationMap);
				}
				if(substances!=null&&substances.size()>0){
					for(Substance substance:substances){
						String entityModelName=substance.getEntityModelName();
						// Each child's class is derived from its model name: prefix com.syvonia
						// and model CampusZone give com.syvonia.campuszone.pojo.CampusZone.
						String className=subClassPath+"."+entityModelName.toLowerCase()+".pojo."+entityModelName;
						// If any child's class cannot be loaded, the whole result becomes null.
						Class<?> classz=Class.forName(className);
						basePojos.add(transfEntityToPojo((Entity)substance,classz));
					}
					return basePojos;
				}
			} catch (Exception e) {
				e.printStackTrace();
				basePojos=null;
			}
			return basePojos;
		}
		return null;
	}
	
	/**
	 * 根据父对象和子类型获取通过指定逻辑联系包含的子对象
	 * @param parentObj 父对象
	 * @param classz 包含于之中的子类型
	 * @param relation 父子间关联关系
	 * @return
	 */
	public List<BasePojo> getSubObjsByParentObjAndRelation(BasePojo parentObj, Class classz, String relation){
		// Same lookup as the path-based overload, but children are kept only when their model name
		// equals the given class's simple name.
		if(relation!=null&&!"".equals(relation)){
			List<BasePojo> basePojos=new ArrayList<>();
			Map<String,String> relationMap=new HashMap<>();
			relationMap.put("relation", relation);
			try {
				List<Substance> substances=null;
				if("Include".equals(relation)){
					substances = entityCollection.getSubstanceRelation().getChildren(transfPojoToEntity(parentObj));
				}else{
					substances=entityCollection.getSubstanceRelation().getSubffixSubstance(transfPojoToEntity(parentObj), relationMap);
				}
				if(substances!=null&&substances.size()>0){
					for(Substance substance:substances){
						if(!substance.getEntityModelName().equals(classz.getSimpleName())){
							continue;
						}
						basePojos.add(transfEntityToPojo((Entity)substance, classz));
					}
					return basePojos;
				}
			} catch (Exception e) {
				basePojos=null;
			}
			return basePojos;
		}
		return null;
	}
	
	/**
	 * 根据子对象和逻辑关系获取父对象
	 * @param subObj 子对象
	 * @param classz 父对象类型
	 * @param relation 父子间关联关系
	 * @return
	 */
	public List<BasePojo> getParentObjsBySubObjAndRelation(BasePojo subObj, Class classz, String relation){
		// The reverse of the child lookup. "Include" reads include parents, and other values read
		// plain-relation parents filtered by the relation value; only parents of the given class's
		// model are kept.
		if(relation!=null&&!"".equals(relation)){
			List<BasePojo> basePojos=new ArrayList<BasePojo>();
			Map<String,String> relationMap=new HashMap<String,String>();
			relationMap.put("relation", relation);
			try {
				List<Substance> substances=null;
				if("Include".equals(relation)){
					substances = entityCollection.getSubstanceRelation().getParents(transfPojoToEntity(subObj));
				}else{
					substances=entityCollection.getSubstanceRelation().getPreffixSubstance(transfPojoToEntity(subObj), relationMap);
				}
				if(substances!=null&&substances.size()>0){
					for(Substance substance:substances){
						if(!substance.getEntityModelName().equals(classz.getSimpleName())){
							continue;
						}
						basePojos.add(transfEntityToPojo((Entity)substance, classz));
					}
					return basePojos;
				}
			} catch (Exception e) {
				e.printStackTrace();
				basePojos=null;
			}
			return basePojos;
		}
		return null;
	}
	
	/**
	 * 根据父对象和子类型获取通过包含联系的的子对象
	 * @param parentObj 父对象
	 * @param sonClass 包含于之中的子类型
	 * @return
	 */
	public List<BasePojo> getSubObjsByParentObjThroughIncludeRelation(BasePojo parentObj,Class<?> sonClass){
		List<BasePojo> basePojos=new ArrayList<BasePojo>();
		try {
			// Include children of the parent, filtered by sonClass's simple name. A null or empty
			// child list gives an empty list.
			Entity en=transfPojoToEntity(parentObj);
			List<Substance> substances=entityCollection.getSubstanceRelation().getChildren(en);
			if(substances!=null&&substances.size()>0){
				for(Substance substance:substances){
					if(!substance.getEntityModelName().equals(sonClass.getSimpleName())){
						continue;
					}
					basePojos.add(transfEntityToPojo((Entity)substance, sonClass));
				}
				return basePojos;
			}
		} catch (Exception e) {
			basePojos=null;
		}
		return basePojos;
	}
	
	/**
	 * 根据父节点Model获取直接包含的子节点名称
	 * @param parClass 父节点Class--Pojo的子类
	 * @return
	 */
	public List<String> getSubModelsByParentModelClass(Class<? extends BasePojo> parClass){
		// A null class gives null; otherwise the lookup is delegated using the simple name.
		if(parClass==null){
			return null;
		}
		String parModelName=parClass.getSimpleName();
		return this.getSubModelsByParentModelName(parModelName);
	}
	
	/**
	 * 根据父节点Model名称获取直接包含的子节点名称
	 * @param parModelName 父节点Model名称
	 * @return
	 */
	public List<String> getSubModelsByParentModelName(String parModelName){
		if(parModelName==null||"".equals(parModelName.trim())){
			return null;
		}
		List<String> sonModelNames;
		// Works on the model itself rather than on instances: the relation lookup receives the
		// EntityModel. An unknown model name gives null.
		EntityModel em=entityCollection.getModel(parModelName);
		if(em==null){
			return null;
		}
		List<Substance> substances=entityCollection.getSubstanceRelation().getSubffixSubstance(em);
		sonModelNames=new ArrayList<String>();
		// An empty or null child list gives null, not an empty list.
		if(substances==null||substances.size()==0){
			return null;
		}
		for(Substance substance:substances){
			sonModelNames.add(substance.getEntityModelName());
		}
		return sonModelNames;
	}
	
	/**
	 * 根据父节点Model获取包含于|包含联系的子节点名称
	 * @param parClass 父节点Class--Pojo的子类
	 * @return
	 */
	public List<String> getSubModelsByParentModelClassThroughIncludeRelatio(Class<? extends BasePojo> parClass){
		if(parClass==null){
			return null;
		}
		String parModelName=parClass.getSimpleName();
		return this.getSubModelsByParentModelNameThroughIncludeRelation(parModelName);
	}
	
	/**
	 * 根据父节点Model名称获取包含于|包含联系的子节点名称
	 * @param parModelName 父节点Model名称
	 * @return
	 */
	public List<String> getSubModelsByParentModelNameThroughIncludeRelation(String parModelName){
		if(parModelName==null||"".equals(parModelName.trim())){
			return null;
		}
		List<String> sonModelNames;
		EntityModel em=entityCollection.getModel(parModelName);
		if(em==null){
			return null;
		}
		List<Substance> substances=entityCollection.getSubstanceRelation().getChildren(em);
		sonModelNames=new ArrayList<String>();
		// Here only a null list gives null; an empty child list gives an empty list.
		if(substances==null){
			return null;
		}
		for(Substance substance:substances){
			sonModelNames.add(substance.getEntityModelName());
		}
		return sonModelNames;
	}
	
	/**
	 * 根据子节点Model获取直接包含的父节点Model名称
	 * @param subModelClass 子节点Model类
	 * @return
	 */
	public List<String> getParentModelsBySubModelClass(Class<? extends BasePojo> subModelClass){
		if(subModelClass==null){
			return null;
		}
		return this.getParentModelsBySubModelName(subModelClass.getSimpleName());
	}
	
	/**
	 * 根据子节点Model名称获取直接包含的父节点Model名称
	 * @param subModelName 子节点Model名称
	 * @return
	 */
	public List<String> getParentModelsBySubModelName(String subModelName){
		if(subModelName==null||"".equals(subModelName.trim())){
			return null;
		}
		List<String> parentModelNames;
		EntityModel em=entityCollection.getModel(subModelName);
		if(em==null){
			return null;
		}
		// The returned parent list is iterated directly, without the null check the child lookups
		// have.
		List<Substance> substances=entityCollection.getSubstanceRelation().getPreffixSubstance(em);
		parentModelNames=new ArrayList<String>();
		for(Substance substance:substances){
			parentModelNames.add(substance.getEntityModelName());
		}
		return parentModelNames;
	}
	
	
	/****************以下for删除关系类************************/
	
	/**
	 * 删除所有关系
	 * @param parentPojo 父对象
	 * @param subPojo 子对象
	 * @return
	 */
	public boolean removeAllRelation(BasePojo parentPojo, BasePojo subPojo){
		boolean result=true;
		try {
			// Plain relations are removed first with a null filter map, then the include relation.
			// If the first call throws, the second is skipped; every call converts the pojos
			// again.
			entityCollection.getSubstanceRelation().removeRelation(transfPojoToEntity(parentPojo), transfPojoToEntity(subPojo), null);
			entityCollection.getSubstanceRelation().removeIncludeRelation(transfPojoToEntity(parentPojo), transfPojoToEntity(subPojo));
		} catch (Exception e) {
			result=false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 删除通过指定关联关系产生的关系
	 * @param parentPojo 父对象
	 * @param subPojo 子对象
	 * @param relationType 关联关系
	 * @return
	 */
	public boolean removeRelation(BasePojo parentPojo, BasePojo subPojo, String relationType){
		boolean result=true;
		Map<String,String> relationMap=new HashMap<String,String>();
		relationMap.put("relation", relationType);
		try {
			// "Include" removes the include relation. Any other value, including null, removes
			// plain relations matching {"relation": relationType}.
			if("Include".equals(relationType)){
				entityCollection.getSubstanceRelation().removeIncludeRelation(transfPojoToEntity(parentPojo), transfPojoToEntity(subPojo));
			}else {
				entityCollection.getSubstanceRelation().removeRelation(transfPojoToEntity(parentPojo), transfPojoToEntity(subPojo), relationMap);
			}
		} catch (Exception e) {
			result=false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**********************************************/
	
	/**
	 * 根据父对象Id建立父子间指定逻辑关系，父对象类型取子对象的第一个父节点Model
	 * @param parentObjectIdentity 父对象Id
	 * @param subObj 子对象
	 * @param description 逻辑描述内容
	 * @return
	 */
	private boolean createRelationByParentIdAndSubObject(String parentObjectIdentity, BasePojo subObj, String description) {
		Log log = LogFactory.getLog(this.getClass());
		// Only an empty id or a null subObj is rejected here; a null id goes on into the query.
		if ("".equals(parentObjectIdentity) || subObj == null) {
			return false;
		}
		boolean result = false;
		// The parent model is taken as the first parent model of the child's model; with no parent
		// models, false is returned.
		List<String> ps = this.getParentModelsBySubModelName(subObj.getClass().getSimpleName());
		if (ps != null && ps.size() > 0) {
			String parent = ps.get(0);
			EntityQueryBuilder eqb = entityCollection.createEntityQueryBuilder(parent);
			log.debug("objectIdentity=" + parentObjectIdentity);
			// The parent is found by its objectIdentity attribute, and only the first match is
			// used.
			eqb.and("objectIdentity").is(parentObjectIdentity);
			EntityCursor ec = eqb.get();
			if (ec.hasNext()) {
				Entity parEntity = ec.next();
				Entity subEntity = this.transfPojoToEntity(subObj);
				Map<String, String> relation = new HashMap<String, String>();
				// An empty description or "Include" creates an include relation; any other value
				// creates a plain relation. True is returned whenever a parent was found,
				// regardless of the relation call's outcome, and no history record is changed.
				if (!"".equals(description) && !"Include".equals(description)) {
					relation.put("relation", description);
					entityCollection.getSubstanceRelation().createRelation(
							parEntity, subEntity, relation);
				} else {
					// 存入默认关系的值，而不是包含普通属性的值
					relation.put("relation", "Include");
					entityCollection.getSubstanceRelation()
							.createIncludeRelation(parEntity, subEntity);
				}
				result = true;
			} else {
				result = false;
			}
			ec.close();
		}
		log.debug("result=" + result);
		return result;
	}
	
	/**
	 * 根据父对象的类及对象Id建立父子间指定逻辑关系
	 * @param parentObjectType 父对象所属类型
	 * @param parentObjectIdentity 父对象Id
	 * @param subObj 子对象
	 * @param description 逻辑描述内容
	 * @return
	 */
	public boolean createRelationByParentIdAndSubObject(String parentObjectType, String parentObjectIdentity, BasePojo subObj, String description) {
		// Here the parent model is given by the caller, and the parent is the first entity whose
		// objectIdentity matches.
		EntityQueryBuilder eqb = entityCollection.createEntityQueryBuilder(parentObjectType);
		eqb.and("objectIdentity").is(parentObjectIdentity);
		EntityCursor cur = eqb.get();
		// A null or empty cursor returns false, and a non-null cursor is closed on that path too.
		if (cur==null||!cur.hasNext()) {
			if (cur!=null) {
				cur.close();
			}
			return false;
		}
		Entity parEntity = cur.next();
		// Only the first match is needed, so the cursor is closed before any relation work.
		cur.close();
		Entity subEntity = this.transfPojoToEntity(subObj);
		Map<String, String> relation = new HashMap<String, String>();
		// An empty description or "Include" creates an include relation. A null description takes
		// the plain branch, because "".equals(null) is false, and stores null as the relation
		// value.
		if (!"".equals(description) && !"Include".equals(description)) {
			relation.put("relation", description);
			SubstanceConsequence substanceConsequence=entityCollection.getSubstanceRelation()
					.createRelation(parEntity, subEntity, relation);
			
			String pType=parEntity.getEntityModelName();
			String pId=(String) parEntity.getAttribute("objectIdentity").getValue();
			// The history update runs before the result code is checked, so it happens even when
			// the relation call reports a different code.
			this.updateOperation(pType, pId, subEntity);
			// Returns true only when the consequence code equals this fixed string.
			if("Substance-relation-0000".equals(substanceConsequence.getCode())){
				return true;
			}else{
				return false;
			}
		} else {
			// 存入默认关系的值，而不是包含普通属性的值
			relation.put("relation", "Include");
			SubstanceConsequence substanceConsequence=entityCollection.getSubstanceRelation()
					.createIncludeRelation(parEntity, subEntity);
			
			String pType=parEntity.getEntityModelName();
			String pId=(String) parEntity.getAttribute("objectIdentity").getValue();
			this.updateOperation(pType, pId, subEntity);
			if("Substance-relation-0000".equals(substanceConsequence.getCode())){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * 该对象是否有指定类型的子对象(有指定子类返回true,无num属性指定子类返回false)
	 * @param obj 对象
	 * @param classz 指定子类名
	 * @return
	 */
	public boolean hasChildrenWithType(BasePojo obj, Class<?> classz){
		// Plain relations are checked before include relations, and true is returned as soon as
		// either yields a non-empty list. Lookups that fail and return null count as no children.
		List<BasePojo> bps=this.getSonObjsByParentObj(obj,classz);
		if(bps!=null&&bps.size()>0){
			return true;
		}
		bps=this.getSubObjsByParentObjThroughIncludeRelation(obj,classz);
		if(bps!=null&&bps.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 该对象是否有指定类型的父对象(有指定父类返回true,无num属性指定父类返回false)
	 * @param obj 对象
	 * @param classz 指定父类名
	 * @return
	 */
	public boolean hasParentWithType(BasePojo obj, Class<?> classz){
		// Same order for parents: plain relations first, then include relations.
		List<BasePojo> bps=this.getParentObjsBySonObj(obj,classz);
		if(bps!=null&&bps.size()>0){
			return true;
		}
		bps=this.getParentObjsBySonObjThroughIncludeRelation(obj,classz);
		if(bps!=null&&bps.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 该对象是否有指定类型指定逻辑关系的父对象(有指定父类返回true,无num属性指定父类返回false)
	 * @param obj 待检测对象
	 * @param classz 指定父类名
	 * @param relation 指定逻辑关系
	 * @return
	 */
	public boolean hasPrefixxWithTypeAndRelation(BasePojo obj, Class<?> classz, String relation){
		// A null or empty relation makes the lookup return null, so the answer is false.
		List<BasePojo> bps=this.getParentObjsBySubObjAndRelation(obj,classz,relation);
		if(bps!=null&&bps.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 根据指定条件获取指定范围的对象列表
	 * @param classz pojo子类
	 * @param conditionMaps 查询条件
	 * @param start 跳过的节点数目
	 * @param end 最多返回的节点数
	 * @return
	 */
	public List<BasePojo> getObjsByConditionAndLocation(Class<?> classz,List<Map<JOINTYPE,Condition>> conditionMaps,int start,int end){
		// Clauses are built as in getObjsByCondition. start is the number of entities skipped, and
		// end is a maximum count, not an end index.
		EntityQueryBuilder eqb=entityCollection.createEntityQueryBuilder(classz.getSimpleName());
		List<BasePojo> basePojos=new ArrayList<BasePojo>();
		BasePojo obj=null;
		Entity entity;
		EntityCursor ec=null;
		if(conditionMaps==null||conditionMaps.size()==0){
			return null;
		}
		try {
			for(Map<JOINTYPE,Condition> conditions:conditionMaps){
				JOINTYPE joinType=(JOINTYPE)conditions.keySet().toArray()[0];
				Condition condition=conditions.get(joinType);
				MATCHTYPE matchType=condition.getMatchType();
				String fieldName=condition.getFieldName();
				Object fieldValue =condition.getFieldValue();
				switch (joinType) {
					case and:
						switch (matchType) {
							case is:
								eqb.and(fieldName).is(fieldValue);
								break;
							case like:
								eqb.and(fieldName).regex(Pattern.compile((String) fieldValue));
								break;
							case lessThan:
								eqb.and(fieldName).lessThan(fieldValue);
								break;
							case lessThanEques:
								eqb.and(fieldName).lessThanEques(fieldValue);
								break;
							case greaterThan:
								eqb.and(fieldName).greaterThan(fieldValue);
								break;
							case greaterThanEquals:
								eqb.and(fieldName).greaterThanEquals(fieldValue);
								break;
							case notEquels:
								eqb.and(fieldName).notEquels(fieldValue);
								break;
	
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			ec = eqb.get();
			ec.skip(start);
			// With start=20 and end=10, the cursor skips 20 entities and returns at most the 21st
			// to 30th.
			ec.limit(end);
			while (ec.hasNext()) {
				entity = ec.next();
				obj = this.transfEntityToPojo(entity, classz);
				if (obj != null) {
					basePojos.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			basePojos = null;
		} finally {
			ec.close();
		}
		return basePojos;
	}
	
	/**
	 * 根据指定条件获取对象个数
	 * @param classz pojo子类
	 * @param conditionMaps 查询条件
	 * @return
	 */
	public int getObjsNumByCondition(Class<?> classz,List<Map<JOINTYPE,Condition>> conditionMaps){
		// Clauses are built as in getObjsByCondition, but only the number of matches is returned.
		EntityQueryBuilder eqb=entityCollection.createEntityQueryBuilder(classz.getSimpleName());
		int res=0;
		EntityCursor ec=null;
		if(conditionMaps==null||conditionMaps.size()==0){
			// No conditions gives 0, not the total number of objects.
			return 0;
		}
		try {
			for(Map<JOINTYPE,Condition> conditions:conditionMaps){
				JOINTYPE joinType=(JOINTYPE)conditions.keySet().toArray()[0];
				Condition condition=conditions.get(joinType);
				MATCHTYPE matchType=condition.getMatchType();
				String fieldName=condition.getFieldName();
				Object fieldValue =condition.getFieldValue();
				switch (joinType) {
					case and:
						switch (matchType) {
							case is:
								eqb.and(fieldName).is(fieldValue);
								break;
							case like:
								eqb.and(fieldName).regex(Pattern.compile((String) fieldValue));
								break;
							case lessThan:
								eqb.and(fieldName).lessThan(fieldValue);
								break;
							case lessThanEques:
								eqb.and(fieldName).lessThanEques(fieldValue);
								break;
							case greaterThan:
								eqb.and(fieldName).greaterThan(fieldValue);
								break;
							case greaterThanEquals:
								eqb.and(fieldName).greaterThanEquals(fieldValue);
								break;
							case notEquels:
								eqb.and(fieldName).notEquels(fieldValue);
								break;
	
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		try {
			ec = eqb.get();
			// The count is taken from the cursor, and any failure gives 0.
			res=ec.count();
		} catch (Exception e) {
			e.printStackTrace();
			res=0;
		} finally {
			ec.close();
		}
		return res;
	}
	
	/**
	 * 根据父实体查询所有包含的子孙实体
	 * @param parentObj 父实体对象
	 * @return
	 */
	public List<Substance> getAllSubEntityThroughIncludeRelation (BasePojo  parentObj){
		if(parentObj==null){
			return null;
		}
		// The children are returned as raw Substance values without conversion; a null parent
		// gives null.
		return entityCollection.getSubstanceRelation().getChildren(transfPojoToEntity(parentObj));
	}
	
	/**
	 * substance转化为pojo
	 * @param substance
	 * @return
	 */
	public BasePojo getPojoBySubstance (Substance substance, String classpath ){
		if(substance==null||"".equals(classpath)){
			return null;
		}
		String className=substance.getEntityModelName();
		Class<?> classz;
		try {
			// The class name is classpath plus the model name: com.syvonia.pojo and CampusZone
			// give com.syvonia.pojo.CampusZone, with no lower-cased package segment, unlike the
			// path-based child lookup.
			classz = Class.forName(classpath+"."+className);
			return this.transfEntityToPojo((Entity)substance, classz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取所有的父实体
	 * @param subObj
	 * @return
	 */
	public List<Substance> getAllParentEntityThroughIncludeRelation (BasePojo  subObj){
		if(subObj==null){
			return null;
		}
		// The parents are returned as raw Substance values; a null object gives null.
		return entityCollection.getSubstanceRelation().getParents(transfPojoToEntity(subObj));
	}
	
	/****************************以下内容为记录对象的修改历史***********************************/
	
	/**
	 * 记录历史修改记录
	 * @param operation 操作
	 * @param entity 数据实体对象
	 */
	private void saveOperationRecord(String operation, Entity entity) {
		List<String> usernames = null;
		List<String> userids = null;
		try {
			// Reads the current Struts request's session: the first element of the "username" list
			// becomes userId, and the first of "username_alias" becomes userName. Without a
			// request context this throws, and no record is written.
			userids = (List<String>) ServletActionContext.getRequest()
					.getSession().getAttribute("username");
			usernames = (List<String>) ServletActionContext.getRequest()
					.getSession().getAttribute("username_alias");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String userName = "";
		if (usernames != null) {
			userName = usernames.get(0);
		}

		String userId = "";
		if (userids != null) {
			userId = userids.get(0);
		}

		String objectName = "";
		try {
			// The record's display name comes from the "objectName" attribute, then from "name",
			// and is "" if neither can be read.
			objectName = (String) entity.getAttribute("objectName").getValue();
		} catch (Exception e) {
			try {
				objectName = (String) entity.getAttribute("name").getValue();
			} catch (Exception e2) {
				objectName = "";
			}
		}
		String objectType = entity.getEntityModelName();
		// The display name is read from objectCfg.cfg on every call; a type with no entry there
		// keeps its model name.
		String chineseName = this.getChineseName(objectType);
		if ("".equals(chineseName)) {
			chineseName = objectType;
		}
		// The record id is a random UUID with its hyphens removed, 32 hexadecimal characters.
		String id = UUID.randomUUID().toString().replace("-", "");
		// The objectIdentity attribute is read outside any try, so an entity without it throws to
		// the caller.
		String objectInsId = (String) entity.getAttribute("objectIdentity")
				.getValue();
		Date time = new Date();

		String parentObjectType = "";
		String parentObjectInsName = "";
		String parentObjectInsId = "";
		String parentObjectTypeName = "";
		// Parent fields come from the first include parent only; with no parent they stay "".
		// parentObjectTypeName, unlike objectTypeName, is not replaced by the type name when no
		// display name exists.
		List<Substance> parEntities = entityCollection.getSubstanceRelation()
				.getParents(entity);
		if (parEntities != null && parEntities.size() > 0) {
			Entity parEntity = (Entity) parEntities.get(0);
			parentObjectType = parEntity.getEntityModelName();
			parentObjectInsId = (String) parEntity
					.getAttribute("objectIdentity").getValue();
			parentObjectTypeName = this.getChineseName(parentObjectType);
			try {
				parentObjectInsName = (String) parEntity.getAttribute(
						"objectName").getValue();
			} catch (Exception e) {
				try {
					parentObjectInsName = (String) parEntity.getAttribute(
							"name").getValue();
				} catch (Exception e2) {
					parentObjectInsName = "";
				}
			}
		}

		try {
			// No record is written when the store has no OperationRecord model; that model must
			// hold every attribute set below.
			EntityModel recEm = entityCollection.getModel("OperationRecord");
			if (recEm == null) {
				return;
			}
			try {
				Entity entityRec = new Entity(recEm);
				entityRec.getAttribute("id").setValue(id);
				entityRec.getAttribute("parentObjectType").setValue(
						parentObjectType);
				entityRec.getAttribute("parentObjectInsName").setValue(
						parentObjectInsName);
				entityRec.getAttribute("parentObjectInsId").setValue(
						parentObjectInsId);
				entityRec.getAttribute("parentObjectTypeName").setValue(
						parentObjectTypeName);
				entityRec.getAttribute("objectInsName")
						.setValue(objectName);
				entityRec.getAttribute("objectInsId").setValue(objectInsId);
				entityRec.getAttribute("objectType").setValue(objectType);
				entityRec.getAttribute("objectTypeName").setValue(
						chineseName);
				entityRec.getAttribute("time").setValue(time);
				entityRec.getAttribute("userId").setValue(userId);
				entityRec.getAttribute("userName").setValue(userName);
				entityRec.getAttribute("operation").setValue(operation);

				// Each call saves a new record; existing records are never changed here.
				entityCollection.saveEntity(entityRec);
			} catch (SubstanceException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * 当有新子对象挂载到已有节点上时，需要更新子对象的父对象信息
	 * @param parentType 父实体类型
	 * @param parentObjectIdentity 父实体对象Id
	 * @param entity 新挂载的子实体对象
	 */
	private void updateOperation(String parentType, String parentObjectIdentity, Entity entity) {
		List<String> usernames=null;
		List<String> userids=null;
		try {
			// User values come from the same two session lists as in saveOperationRecord; without
			// a request context the method returns without changes.
			userids=(List<String>)ServletActionContext.getRequest().getSession().getAttribute("username");
			usernames=(List<String>)ServletActionContext.getRequest().getSession().getAttribute("username_alias");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String userName="";
		if(usernames!=null){
			userName=usernames.get(0);
		}
		
		String userId="";
		if(userids!=null){
			userId=userids.get(0);
		}

		// The parent is the first entity of parentType whose objectIdentity matches. With no
		// match, nothing is changed.
		EntityQueryBuilder eqb1 = entityCollection.createEntityQueryBuilder(parentType);
		eqb1.and("objectIdentity").is(parentObjectIdentity);
		EntityCursor cur1 = eqb1.get();
		if (cur1==null||!cur1.hasNext()) {
			if (cur1!=null) {
				cur1.close();
			}
			return;
		}
		Entity parEntity = cur1.next();
		cur1.close();
		// The parent's name comes from "objectName", then "name", and stays "" if neither can be
		// read.
		String parName = "";
		try {
			parName = (String) parEntity.getAttribute("objectName").getValue();
		} catch (Exception e) {
			try {
				parName = (String) parEntity.getAttribute("name").getValue();
			} catch (Exception e1) {
			
			}
		}

		// The child's history record is found by objectInsId equal to the child's objectIdentity.
		// Only the first record the cursor returns is changed, and with none the method returns.
		EntityQueryBuilder eqb = entityCollection.createEntityQueryBuilder("OperationRecord");
		eqb.and("objectInsId").is(
				entity.getAttribute("objectIdentity").getValue());
		EntityCursor cur = eqb.get();
		if (cur==null||!cur.hasNext()) {
			if (cur!=null) {
				cur.close();
			}
			return;
		}
		Entity operEntity = cur.next();
		cur.close();
		String chineseName = this.getChineseName(parentType);
		if ("".equals(chineseName)) {
			chineseName = parentType;
		}

		try {
			// Only the parent and user fields of that record are overwritten; its operation, time
			// and object fields stay as they were.
			operEntity.getAttribute("parentObjectType").setValue(parentType);
			operEntity.getAttribute("parentObjectInsId").setValue(
					parentObjectIdentity);
			operEntity.getAttribute("parentObjectTypeName").setValue(
					chineseName);
			operEntity.getAttribute("parentObjectInsName").setValue(
					parName);
			operEntity.getAttribute("userId").setValue(userId);
			operEntity.getAttribute("userName").setValue(userName);
			
			entityCollection.updateEntity(operEntity);
		} catch (SubstanceException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the entityCollection
	 */
	public EntityCollection getEntityCollection() {
		return entityCollection;
	}

	/**
	 * @param entityCollection the entityCollection to set
	 */
	public void setEntityCollection(EntityCollection entityCollection) {
		// Replaces the shared connection for every later call, for example after a constructor
		// failed to set one up.
		this.entityCollection = entityCollection;
	}

	/**
	 * 获取对象中英文名称列表
	 * @return
	 */
	public Map<String, String> getObjectChineseNames() {
		Map<String, String> result = new HashMap<String,String>();
		File f = null;
		try {
			// The file objectCfg.cfg sits at the web application's root, found through the current
			// request. A missing file or a missing request context gives null.
			String path = ServletActionContext.getRequest().getRealPath("/");
			f = new File(path + "/objectCfg.cfg");
			if (!f.exists()) {
				logger.info("objectCfg.cfg file not found");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			FileReader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			String line = "";
			// Each non-blank line is split at its first "=": "CampusZone=Zone" maps CampusZone to
			// "Zone", and "a=b=c" maps a to "b=c". A later line with the same key replaces the
			// earlier value.
			while (br.ready()) {
				line = br.readLine();
				if ("".equals(line.trim())) {
					continue;
				}
				int pi = line.indexOf("=");
				// Lines without "=" or starting with "=" (pi of -1 or 0) are skipped, so keys are
				// never empty.
				if (pi <= 0) {
					continue;
				}
				String key = line.substring(0, pi);
				String value = line.substring(pi + 1);
				logger.debug(key + ":" + value);
				result.put(key, value);
			}
			// The reader is closed after a full read; an exception while reading gives null.
			br.close();
			return result;
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取对象中文名称
	 * @return
	 */
	public String getChineseName(String name) {
		// The config file is read again on every call. A missing file or unknown name gives "",
		// which callers replace with the type name.
		Map<String,String> names=this.getObjectChineseNames();
		if (names==null) {
			return "";
		} else {
			if (names.keySet().contains(name)) {
				return names.get(name);
			} else {
				return "";
			}
		}
	}
}
