/*
 * Pairs a nullable offer type id with its name, in the same shape as OfferStatus and Keyword.
 */
package com.lanvalia.shopter.dto;

public class OfferType {

	private Long idOfferType;
	private String name;

	public Long getIdOfferType() {
		return idOfferType;
	}

	public void setIdOfferType(Long idOfferType) {
		this.idOfferType = idOfferType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
