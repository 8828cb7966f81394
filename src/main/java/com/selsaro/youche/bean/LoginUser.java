package com.selsaro.youche.bean;

import java.io.Serializable;

/**
 * 登录用户: the login reply body (code 1002).
 */
public class LoginUser implements Serializable {

	private String customerid;
	private String customerlevelname;
	private String name;
	/**
	 * 认证状态, kept by the login screens under the preference key "0".
	 */
	private String ischeck;

	public String getCustomerid() {
		return customerid;
	}

	public String getCustomerlevelname() {
		return customerlevelname;
	}

	public String getName() {
		return name;
	}

	public String getIscheck() {
		return ischeck;
	}

	@Override
	public String toString() {
		return "LoginUser [customerid=" + customerid + ", customerlevelname="
				+ customerlevelname + ", name=" + name + ", ischeck=" + ischeck + "]";
	}
}
