package com.lanvalia.shopter.dto;

/**
 * The user's own star score for an offer, 0 when not rated.
 */
public class Rating {

	private Integer rating;

	public Integer getRating() {
		return rating;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

}
