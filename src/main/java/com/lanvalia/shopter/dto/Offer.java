/*
 * Holds the data of one offer as mutable fields with matching getters and setters, plus a toString
 * that prints them on one line. Scalar fields use boxed types, so each starts as null and can stay
 * null; nested values such as the commerce, rating and status are other objects of this package,
 * and the list fields hold images, keywords, categories and stores. No field is checked or derived
 * here: whatever a setter receives is what the getter and toString return.
 */
package com.lanvalia.shopter.dto;

import java.util.List;

public class Offer {
	
	private Long idOffer;
	private String title;
	private String description;
	private String conditions;
	private String websiteURL;
	/**
	 * virtual, customerRequired and permanent are Integer rather than boolean, so null stays
	 * distinct from 0 and any value a caller sets is kept as is.
	 */
	private Integer virtual;
	/**
	 * images holds a list while image holds a single ImageLibrary; the two are set separately and
	 * nothing here keeps them in step.
	 */
	private List<ImageLibrary> images;
	private ImageLibrary image;
	private String customImgURL;
	private OfferType offerType;
	private Integer customerRequired;
	private Integer permanent;
	/**
	 * Both dates are kept as plain strings; no format is enforced, and nothing here compares
	 * startDate with endDate.
	 */
	private String startDate;
	private String endDate;
	private OfferStatus offerStatus;
	private List<Keyword> keywords;
	private List<Category> categories;
	private Commerce commerce;
	/**
	 * The counters viewed, favorite, shares, taken and deleted are only stored; none is
	 * incremented or computed in this class.
	 */
	private Integer viewed;
	private Integer favorite;
	private Integer shares;
	private Integer taken;
	private Integer deleted;
	private Rating rating;
	private List<Store> stores;
	
	/**
	 * type is the one field that toString leaves out of its output.
	 */
	private String type;

	public Long getIdOffer() {
		return idOffer;
	}

	public void setIdOffer(Long idOffer) {
		this.idOffer = idOffer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getWebsiteURL() {
		return websiteURL;
	}

	public void setWebsiteURL(String websiteURL) {
		this.websiteURL = websiteURL;
	}

	public Integer getVirtual() {
		return virtual;
	}

	public void setVirtual(Integer virtual) {
		this.virtual = virtual;
	}

	public List<ImageLibrary> getImages() {
		return images;
	}

	/**
	 * Stores the list reference it receives without copying, so later changes to that list show
	 * through getImages; the other list setters work the same way.
	 */
	public void setImages(List<ImageLibrary> images) {
		this.images = images;
	}

	public ImageLibrary getImage() {
		return image;
	}

	public void setImage(ImageLibrary image) {
		this.image = image;
	}

	public String getCustomImgURL() {
		return customImgURL;
	}

	public void setCustomImgURL(String customImgURL) {
		this.customImgURL = customImgURL;
	}

	public OfferType getOfferType() {
		return offerType;
	}

	public void setOfferType(OfferType offerType) {
		this.offerType = offerType;
	}

	public Integer getCustomerRequired() {
		return customerRequired;
	}

	public void setCustomerRequired(Integer customerRequired) {
		this.customerRequired = customerRequired;
	}

	public Integer getPermanent() {
		return permanent;
	}

	public void setPermanent(Integer permanent) {
		this.permanent = permanent;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public OfferStatus getOfferStatus() {
		return offerStatus;
	}

	public void setOfferStatus(OfferStatus offerStatus) {
		this.offerStatus = offerStatus;
	}

	public List<Keyword> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<Keyword> keywords) {
		this.keywords = keywords;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public Commerce getCommerce() {
		return commerce;
	}

	public void setCommerce(Commerce commerce) {
		this.commerce = commerce;
	}

	public Integer getViewed() {
		return viewed;
	}

	public void setViewed(Integer viewed) {
		this.viewed = viewed;
	}

	public Integer getFavorite() {
		return favorite;
	}

	public void setFavorite(Integer favorite) {
		this.favorite = favorite;
	}

	public Integer getShares() {
		return shares;
	}

	public void setShares(Integer shares) {
		this.shares = shares;
	}

	public Integer getTaken() {
		return taken;
	}

	public void setTaken(Integer taken) {
		this.taken = taken;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}

	public Rating getRating() {
		return rating;
	}

	public void setRating(Rating rating) {
		this.rating = rating;
	}

	public List<Store> getStores() {
		return stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Builds the text by string concatenation: string fields such as title are wrapped in single
	 * quotes, while startDate and endDate are not, and nested objects and lists appear through
	 * their own toString, with a null field printed as null. For idOffer 5 and title Sale the
	 * output starts Offer{idOffer=5, title='Sale', and ends with the stores value followed by a
	 * closing brace.
	 */
	@Override
    public String toString() {
        return "Offer{" +
                "idOffer=" + idOffer +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", conditions='" + conditions + '\'' +
                ", websiteURL='" + websiteURL + '\'' +
                ", virtual=" + virtual +
                ", images=" + images +
                ", image=" + image +
                ", customImgURL='" + customImgURL + '\'' +
                ", offerType=" + offerType +
                ", customerRequired=" + customerRequired +
                ", permanent=" + permanent +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", offerStatus=" + offerStatus +
                ", keywords=" + keywords +
                ", categories=" + categories +
                ", commerce=" + commerce +
                ", viewed=" + viewed +
                ", favorite=" + favorite +
                ", shares=" + shares +
                ", taken=" + taken +
                ", deleted=" + deleted +
                ", rating=" + rating +
                ", stores=" + stores +
				'}';
	}

}
