package com.lanvalia.shopter.Network.responses;

import com.lanvalia.shopter.dto.Customer;

/**
 * Answer of auth/login: the session token (without the "Bearer " prefix, which Utils.setToken
 * adds) and the customer. status "incomplete" with a registrationKey means the profile still has
 * to be completed in RegisterActivity.
 */
public class LoginResponse {

    private String token;
    private String status;
    private String registrationKey;
    private Customer customer;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegistrationKey() {
        return registrationKey;
    }

    public void setRegistrationKey(String registrationKey) {
        this.registrationKey = registrationKey;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
