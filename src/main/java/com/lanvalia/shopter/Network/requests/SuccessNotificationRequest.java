/*
 * Wraps a single idOnCloud string behind a getter and setter, with no validation.
 */
package com.lanvalia.shopter.Network.requests;

public class SuccessNotificationRequest {
    private String idOnCloud;

    public String getIdOnCloud() {
        return idOnCloud;
    }

    public void setIdOnCloud(String idOnCloud) {
        this.idOnCloud = idOnCloud;
    }
}
