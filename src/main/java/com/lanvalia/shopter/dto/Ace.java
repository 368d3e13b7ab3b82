/*
 * Holds one string code behind a plain getter and setter.
 */
package com.lanvalia.shopter.dto;

public class Ace {

	private String idCode;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

}
