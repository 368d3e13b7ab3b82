/*
 * Carries two string values, allUsers and mine, as the offerTaken part of StatisticsResponse,
 * without parsing them.
 */
package com.lanvalia.shopter.dto;

public class OfferTaken {

	private String allUsers;
	private String mine;

	public String getAllUsers() {
		return allUsers;
	}

	public void setAllUsers(String allUsers) {
		this.allUsers = allUsers;
	}

	public String getMine() {
		return mine;
	}

	public void setMine(String mine) {
		this.mine = mine;
	}

}
