/*
 * Carries one entry of the topRated list in StatisticsResponse: idOffer, title, most and best are
 * all strings, unlike the Long idOffer of Offer, and none is parsed here.
 */
package com.lanvalia.shopter.dto;

public class TopRated {

	private String idOffer;
	private String title;
	private String most;
	private String best;

	public String getIdOffer() {
		return idOffer;
	}

	public void setIdOffer(String idOffer) {
		this.idOffer = idOffer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMost() {
		return most;
	}

	public void setMost(String most) {
		this.most = most;
	}

	public String getBest() {
		return best;
	}

	public void setBest(String best) {
		this.best = best;
	}

}
