package com.lanvalia.shopter.Network.responses;

/**
 * How a take code is shown: 1 as text, 2 as a barcode image, 3 as a QR code.
 */
public class TakeCodeType {

    private Integer idTakeCodeType;

    public Integer getIdTakeCodeType() {
        return idTakeCodeType;
    }

    public void setIdTakeCodeType(Integer idTakeCodeType) {
        this.idTakeCodeType = idTakeCodeType;
    }
}
