/*
 * Holds one boxed user status id, which stays null until it is set.
 */
package com.lanvalia.shopter.dto;

public class UserStatus {

	private Integer idUserStatus;

	public Integer getIdUserStatus() {
		return idUserStatus;
	}

	public void setIdUserStatus(Integer idUserStatus) {
		this.idUserStatus = idUserStatus;
	}

}
