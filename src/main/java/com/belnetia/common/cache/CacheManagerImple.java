package com.belnetia.common.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The one key-value store the whole application shares.
 */
public class CacheManagerImple implements Cache {

	private static CacheManagerImple instance = new CacheManagerImple();

	private ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

	private CacheManagerImple() {
	}

	public static CacheManagerImple getInstance() {
		return instance;
	}

	public Object get(String name) {
		return values.get(name);
	}

	/** A null value clears the key (callers store query results that may be null). */
	public void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public void remove(String key) {
		values.remove(key);
	}
}
