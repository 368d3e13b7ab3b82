/*
 * Carries two string values, sumAllUsers and sumMine, for StatisticsResponse; they are stored as
 * text and never parsed into numbers here.
 */
package com.lanvalia.shopter.dto;

public class OfferTakenSum {

	private String sumAllUsers;
	private String sumMine;

	public String getSumAllUsers() {
		return sumAllUsers;
	}

	public void setSumAllUsers(String sumAllUsers) {
		this.sumAllUsers = sumAllUsers;
	}

	public String getSumMine() {
		return sumMine;
	}

	public void setSumMine(String sumMine) {
		this.sumMine = sumMine;
	}

}
