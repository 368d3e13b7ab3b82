/*
 * Pairs a nullable offer status id with its name, in the same shape as OfferType and Keyword.
 */
package com.lanvalia.shopter.dto;

public class OfferStatus {

	private Long idOfferStatus;
	private String name;

	public Long getIdOfferStatus() {
		return idOfferStatus;
	}

	public void setIdOfferStatus(Long idOfferStatus) {
		this.idOfferStatus = idOfferStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
