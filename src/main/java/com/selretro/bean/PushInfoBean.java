/*
 * Models one pushed ad from the server's JSON: its id, image, description and the item it points
 * to. parseJson turns an array body into a list in array order, building each entry and its nested
 * ItemBean through the constructors.
 */
package com.selretro.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushInfoBean {
	private String id;
	private String img;
	private String desc;
	private ItemBean itemBean;

	/**
	 * Every key is required, including the nested item object, so one missing key throws
	 * JSONException and parseJson returns no partial list; getString also accepts numbers, giving
	 * them back as text.
	 */
	public PushInfoBean(JSONObject json) throws JSONException {
		id = json.getString("id");
		img = json.getString("img");
		desc = json.getString("desc");
		itemBean = new ItemBean(json.getJSONObject("item"));
	}

	/**
	 * Reads a JSON array of ads; a malformed body throws.
	 */
	public static List<PushInfoBean> parseJson(String json)
			throws JSONException {
		JSONArray array = new JSONArray(json);
		List<PushInfoBean> list = new ArrayList<PushInfoBean>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new PushInfoBean(array.getJSONObject(i)));
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getDesc() {
		return desc;
	}

	public ItemBean getItemBean() {
		return itemBean;
	}
}
