package com.belvetec.ang.dto;

/** A subscription as stored by id; the remarks filter (a regular expression) its profiles must match. */
public class SubscriptionItem {
    private String filter;

    public String getFilter() {
        return filter;
    }
}
