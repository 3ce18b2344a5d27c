/*
 * Stand-in for the entity database's client package, kept in memory (see README): no server is
 * reached. Each host, port and database name has one in-memory database for the life of the JVM.
 */
package com.syvonia.substance.service;

import java.util.HashMap;
import java.util.Map;

public class EntityDBManager {
	private static final Map<String,EntityCollection> databases=new HashMap<String,EntityCollection>();

	private String host;
	private String dbName;
	private int port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public EntityCollection getCollection() {
		synchronized(databases){
			String key=host+":"+port+"/"+dbName;
			EntityCollection collection=databases.get(key);
			if(collection==null){
				collection=new EntityCollection();
				databases.put(key, collection);
			}
			return collection;
		}
	}
}
