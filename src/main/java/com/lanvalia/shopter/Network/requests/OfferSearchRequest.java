/*
 * Bundles an OfferSearch with an OfferSearchContext as a mutable bean; neither is required, so
 * either field may stay null until set.
 */
package com.lanvalia.shopter.Network.requests;

public class OfferSearchRequest {
    private OfferSearchContext context;
    private OfferSearch search;

    public OfferSearch getSearch() {
        return search;
    }

    public void setSearch(OfferSearch search) {
        this.search = search;
    }

    public OfferSearchContext getContext() {
        return context;
    }

    public void setContext(OfferSearchContext context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // Lists search before context; a null field prints as null, and context prints as
        // Object.toString because OfferSearchContext defines no toString of its own.
        final StringBuilder sb = new StringBuilder("OfferSearchRequest{");
        sb.append("search=").append(search);
        sb.append(", context=").append(context);
        sb.append('}');
        return sb.toString();
    }
}
