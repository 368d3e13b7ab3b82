/*
 * Refers to a marital status by its Integer id alone, as nested in Customer.
 */
package com.lanvalia.shopter.dto;

public class MaritalStatus {

	private Integer idMaritalStatus;

	public Integer getIdMaritalStatus() {
		return idMaritalStatus;
	}

	public void setIdMaritalStatus(Integer idMaritalStatus) {
		this.idMaritalStatus = idMaritalStatus;
	}

}
