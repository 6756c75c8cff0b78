/*
 * A key-value store contract: get by name, put and remove by key.
 */
package com.belnetia.common.cache;

public interface Cache {
	
	Object get(String name);
	
	void put(String key,Object value);
	
	void remove(String key);
}
