/*
 * Holds a take code string together with its TakeCodeType; the two are set independently, so
 * either may be null if only the other was filled.
 */
package com.lanvalia.shopter.Network.responses;

public class OfferTakenResponse {

    private String takeCode;
    private TakeCodeType takeCodeType;

    public String getTakeCode() {
        return takeCode;
    }

    public void setTakeCode(String takeCode) {
        this.takeCode = takeCode;
    }

    public TakeCodeType getTakeCodeType() {
        return takeCodeType;
    }

    public void setTakeCodeType(TakeCodeType takeCodeType) {
        this.takeCodeType = takeCodeType;
    }
}
