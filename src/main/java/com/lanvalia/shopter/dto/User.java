/*
 * Holds an email, a password and a UserStatus through plain accessors with no checks, so any of
 * the three can be null.
 */
package com.lanvalia.shopter.dto;

/**
 * Credentials of a new account.
 */
public class User {

	private String email;
	private String password;
	private UserStatus status;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public UserStatus getStatus() {
		return status;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}

}
