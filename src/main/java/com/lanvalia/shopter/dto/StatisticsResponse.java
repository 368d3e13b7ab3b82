/*
 * Gathers one statistics result from several nested objects: counts of commerces, offers and
 * users, offer sums, taken figures as OfferTaken and OfferTakenSum, and two lists of top offers.
 * Every field starts null and is filled only through its setter.
 */
package com.lanvalia.shopter.dto;

import java.util.List;

public class StatisticsResponse {

	private CommerceCount commerceCount;
	private OfferCount offerCount;
	private OfferSum offerSum;
	private OfferTaken offerTaken;
	private OfferTakenSum offerTakenSum;
	private UserCount userCount;
	/**
	 * topTaken and topRated are stored as given, so any order or length comes from whoever sets
	 * them; nothing here sorts, trims or copies them.
	 */
	private List<TopTaken> topTaken;
	private List<TopRated> topRated;

	public CommerceCount getCommerceCount() {
		return commerceCount;
	}

	public void setCommerceCount(CommerceCount commerceCount) {
		this.commerceCount = commerceCount;
	}

	public OfferCount getOfferCount() {
		return offerCount;
	}

	public void setOfferCount(OfferCount offerCount) {
		this.offerCount = offerCount;
	}

	public OfferSum getOfferSum() {
		return offerSum;
	}

	public void setOfferSum(OfferSum offerSum) {
		this.offerSum = offerSum;
	}

	public OfferTaken getOfferTaken() {
		return offerTaken;
	}

	public void setOfferTaken(OfferTaken offerTaken) {
		this.offerTaken = offerTaken;
	}

	public OfferTakenSum getOfferTakenSum() {
		return offerTakenSum;
	}

	public void setOfferTakenSum(OfferTakenSum offerTakenSum) {
		this.offerTakenSum = offerTakenSum;
	}

	public UserCount getUserCount() {
		return userCount;
	}

	public void setUserCount(UserCount userCount) {
		this.userCount = userCount;
	}

	public List<TopTaken> getTopTaken() {
		return topTaken;
	}

	public void setTopTaken(List<TopTaken> topTaken) {
		this.topTaken = topTaken;
	}

	public List<TopRated> getTopRated() {
		return topRated;
	}

	public void setTopRated(List<TopRated> topRated) {
		this.topRated = topRated;
	}

}
