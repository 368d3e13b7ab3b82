package com.lanvalia.shopter.dto;

/**
 * An offer announced by a store's beacon.
 */
public class StoreOfferAnnouncement {

	private Offer offer;

	public Offer getOffer() {
		return offer;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}

}
