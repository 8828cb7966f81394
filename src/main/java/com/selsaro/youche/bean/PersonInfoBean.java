/*
 * Holds the customer's profile as read from the getcustomerdetail reply, with every field, sex
 * included, kept as a string.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;

/**
 * 个人信息: the getcustomerdetail reply body.
 */
public class PersonInfoBean implements Serializable {

	/**
	 * 头像地址, "" when the customer has none.
	 */
	private String headurl;
	private String nickname;
	private String name;
	private String phone;
	/**
	 * 性别: "1" 男, "0" 女.
	 */
	private String sex;

	public String getHeadurl() {
		return headurl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Returns the raw code, so compare it with "1" or "0" rather than a number.
	 */
	public String getSex() {
		return sex;
	}

	@Override
	public String toString() {
		return "PersonInfoBean [headurl=" + headurl + ", nickname=" + nickname + ", name="
				+ name + ", phone=" + phone + ", sex=" + sex + "]";
	}
}
