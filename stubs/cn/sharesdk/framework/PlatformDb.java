/*
 * Stand-in for ShareSDK's PlatformDb (see ShareSDK in this folder): the values a platform stored
 * when it was authorized.
 */
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {

	/**
	 * Memory only; ShareSDK's db persists on the device.
	 */
	private final HashMap<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}

	public String exportData() {
		return new JSONObject(values).toString();
	}
}
