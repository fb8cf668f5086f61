package com.alsavo.commons.v2.bean;

import org.json.JSONObject;

/**
 * A member as the member server sends it.
 */
public class DDMemberBean {
	private String id;
	private String avatar;
	private String username;
	private String im_token;

	/**
	 * The member of a reply; null when the reply holds none.
	 */
	public static DDMemberBean parse(JSONObject jo) {
		// Only an object under "member" counts; any other value there also yields null.
		JSONObject member = jo.optJSONObject("member");
		if (member == null) {
			return null;
		}
		DDMemberBean bean = new DDMemberBean();
		// optString gives "" for a missing key, so these fields are never null.
		bean.id = member.optString("id");
		bean.avatar = member.optString("avatar");
		bean.username = member.optString("username");
		bean.im_token = member.optString("im_token");
		return bean;
	}

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public String getIm_token() {
		return im_token;
	}
}
