/*
 * Holds a store's data as received, with nested State, Schedule, Commerce and Offer objects; each
 * list field stays null until it is set. Commerce in turn lists its stores, so a store and its
 * commerce can point at each other, and code that follows both links must stop instead of
 * recursing without end.
 */
package com.lanvalia.shopter.dto;

import java.util.List;

/**
 * A branch of a commerce. distance is in kilometres from the point of the request;
 * virtualCommerce 0 means a physical store with address and hours.
 */
public class Store {

	private String name;
	private String addressL1;
	private String addressL2;
	private String city;
	private State state;
	private String zipCode;
	private String phoneNumber;
	private String email;
	private String website;
	/**
	 * These are Float, while Location keeps double coordinates, so copying Location values into
	 * these fields narrows them.
	 */
	private Float latitude;
	private Float longitude;
	/**
	 * For example, 1.5 means one and a half kilometres from the request point; null means the
	 * field was never set.
	 */
	private Double distance;
	/**
	 * This is a boxed Integer, so compare it with intValue or equals rather than ==, and check for
	 * null first.
	 */
	private Integer virtualCommerce;
	/**
	 * Each Schedule covers a set of weekdays, so one store can hold several entries with different
	 * hours for different days.
	 */
	private List<Schedule> schedules;
	/**
	 * Commerce.getStores can lead back to this store, so serializing or printing both links would
	 * loop.
	 */
	private Commerce commerce;
	private List<Offer> offers;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddressL1() {
		return addressL1;
	}

	public void setAddressL1(String addressL1) {
		this.addressL1 = addressL1;
	}

	public String getAddressL2() {
		return addressL2;
	}

	public void setAddressL2(String addressL2) {
		this.addressL2 = addressL2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public Integer getVirtualCommerce() {
		return virtualCommerce;
	}

	public void setVirtualCommerce(Integer virtualCommerce) {
		this.virtualCommerce = virtualCommerce;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
	}

	public Commerce getCommerce() {
		return commerce;
	}

	public void setCommerce(Commerce commerce) {
		this.commerce = commerce;
	}

	public List<Offer> getOffers() {
		return offers;
	}

	public void setOffers(List<Offer> offers) {
		this.offers = offers;
	}

}
