package com.lanvalia.shopter.Network.responses;

import com.lanvalia.shopter.dto.Customer;

/**
 * Answer of a successful signup: the session token (without the "Bearer " prefix) and the
 * customer as stored.
 */
public class SignupResponse {

    private String token;
    private Customer customer;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
