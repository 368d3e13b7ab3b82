package com.lanvalia.shopter.dto;

import java.util.List;

/**
 * The brand behind offers and stores. s3LogoURL is a template whose "{1}" (size) and "{2}"
 * (variant) callers fill; logoURL is the plain fallback.
 */
public class Commerce {

	private String name;
	private String logoURL;
	private String s3LogoURL;
	private List<Store> stores;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getS3LogoURL() {
		return s3LogoURL;
	}

	public void setS3LogoURL(String s3LogoURL) {
		this.s3LogoURL = s3LogoURL;
	}

	public List<Store> getStores() {
		return stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}

}
