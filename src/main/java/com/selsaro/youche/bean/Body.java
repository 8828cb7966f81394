/*
 * Holds one package-visible code string with a getter and setter.
 */
package com.selsaro.youche.bean;

public class Body {
	String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
