package com.lanvalia.shopter.dto;

/**
 * A state of the country; idState follows the position in the states array (9 = Ciudad de Mexico).
 */
public class State {

	private Integer idState;
	private String name;
	private Country country;

	public Integer getIdState() {
		return idState;
	}

	public void setIdState(Integer idState) {
		this.idState = idState;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

}
