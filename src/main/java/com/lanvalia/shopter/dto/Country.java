/*
 * Refers to a country by its Integer id alone, as nested inside State.
 */
package com.lanvalia.shopter.dto;

public class Country {

	private Integer idCountry;

	public Integer getIdCountry() {
		return idCountry;
	}

	public void setIdCountry(Integer idCountry) {
		this.idCountry = idCountry;
	}

}
