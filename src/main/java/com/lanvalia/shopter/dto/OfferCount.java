/*
 * Holds a count as a string, not a number, so callers must parse it before doing arithmetic.
 */
package com.lanvalia.shopter.dto;

public class OfferCount {

	private String count;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
