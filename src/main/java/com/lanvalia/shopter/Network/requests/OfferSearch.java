/*
 * Plain bean filled through its setters and sent as a search request body. Every field is a boxed
 * or reference type, so each term can be absent instead of defaulting to zero or false.
 */
package com.lanvalia.shopter.Network.requests;

import com.lanvalia.shopter.dto.Category;
import com.lanvalia.shopter.dto.State;

import java.util.List;

/**
 * Search terms: page and rows, free text, offer ids, state and categories. Unset ones stay
 * null, and Gson leaves them out of the body.
 */
public class OfferSearch {

    /**
     * There are no range checks: page and rows are sent exactly as set.
     */
    private Integer page;
    private Integer rows;
    private String value;
    private List<Integer> offers;
    /**
     * State and Category are the app's dto classes, so they go out as nested JSON objects holding
     * whatever fields they carry.
     */
    private State state;
    private List<Category> categories;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Integer> getOffers() {
        return offers;
    }

    public void setOffers(List<Integer> offers) {
        this.offers = offers;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
