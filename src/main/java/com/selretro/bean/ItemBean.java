/*
 * Holds the id and package name of an ad's item, read from JSON; a missing key makes the
 * constructor throw JSONException.
 */
package com.selretro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemBean {
	private String id;
	private String pkgName;

	public ItemBean(JSONObject json) throws JSONException {
		id = json.getString("id");
		pkgName = json.getString("pkgName");
	}

	public String getId() {
		return id;
	}

	public String getPkgName() {
		return pkgName;
	}
}
