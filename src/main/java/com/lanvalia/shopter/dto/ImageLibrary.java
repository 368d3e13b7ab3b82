package com.lanvalia.shopter.dto;

/**
 * An offer image: imageURL as is, s3URL as a template with "{1}" (width) and "{2}" (variant).
 */
public class ImageLibrary {

	private String imageURL;
	private String s3URL;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getS3URL() {
		return s3URL;
	}

	public void setS3URL(String s3URL) {
		this.s3URL = s3URL;
	}

}
