package com.lanvalia.shopter.dto;

/**
 * Counts are held as strings, like the other statistic blocks.
 */
public class CommerceCount {

	private String count;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
