/*
 * Holds one string code, with the same shape as Ace.
 */
package com.lanvalia.shopter.dto;

public class SignUpCode {

	private String idCode;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

}
