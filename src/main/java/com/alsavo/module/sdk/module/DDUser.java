/*
 * Plain holder of id, avatar, name and token. UserCheckByPhone fills it from a DDMemberBean,
 * taking the token from im_token, before calling DDModuleController.userLogin.
 */
package com.alsavo.module.sdk.module;

/**
 * The logged-in user as the modules see it.
 */
public class DDUser {
	private String id;
	private String avatar;
	private String name;
	private String token;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
