package com.lanvalia.shopter.dto;

/**
 * Money saved through taken offers, as a decimal string, e.g. "600325.50".
 */
public class OfferSum {

	private String sum;

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

}
