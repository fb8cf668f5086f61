package com.alsavo.baseui.user;

import com.alsavo.commons.v2.bean.DDMemberBean;

/**
 * Keeps the logged-in member and the platform it logged in with.
 */
public class DDMemberManager {
	/**
	 * Kept in memory only, so both reset when the process ends; the platform starts at 0.
	 */
	private static int loginPlat;
	private static DDMemberBean member;

	public static void saveLoginPlat(int type) {
		loginPlat = type;
	}

	public static int getLoginPlat() {
		return loginPlat;
	}

	public static void saveMember(DDMemberBean bean) {
		member = bean;
	}

	public static DDMemberBean getMember() {
		return member;
	}
}
