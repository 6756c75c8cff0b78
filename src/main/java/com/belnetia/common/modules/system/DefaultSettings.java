/*
 * An eager singleton hands out the default settings map. It fetches the map from SettingItem on
 * the first request and returns that same map object on every later call.
 */
package com.belnetia.common.modules.system;

import java.util.HashMap;

public class DefaultSettings {
	private static DefaultSettings instance = new DefaultSettings();
	private HashMap<String, String> settings;

	private DefaultSettings() {
	}

	public static DefaultSettings getInstance() {
		return instance;
	}

	public HashMap<String, String> defaultSettings() {
		if (settings == null) {
			settings = SettingItem.defaultItems();
		}

		return settings;
	}

}
