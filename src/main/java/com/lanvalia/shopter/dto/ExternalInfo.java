/*
 * Pairs an external id string with a SignUpCode object; both start null and change only through
 * their setters.
 */
package com.lanvalia.shopter.dto;

public class ExternalInfo {

	private String idExternal;
	private SignUpCode signupCode;

	public String getIdExternal() {
		return idExternal;
	}

	public void setIdExternal(String idExternal) {
		this.idExternal = idExternal;
	}

	public SignUpCode getSignupCode() {
		return signupCode;
	}

	public void setSignupCode(SignUpCode signupCode) {
		this.signupCode = signupCode;
	}

}
