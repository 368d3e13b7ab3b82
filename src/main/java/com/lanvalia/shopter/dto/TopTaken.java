/*
 * Holds an offer id, a title and a taken count, all as strings. Parse the id and the count before
 * any numeric use or sort, because sorting the strings puts "10" before "9".
 */
package com.lanvalia.shopter.dto;

public class TopTaken {

	private String idOffer;
	private String title;
	private String taken;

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

	public String getTaken() {
		return taken;
	}

	public void setTaken(String taken) {
		this.taken = taken;
	}

}
