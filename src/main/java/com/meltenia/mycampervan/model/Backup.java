/*
 * Bundles a list of items, a list of payload totals and an alias into one object; the setters keep
 * the given list references, so later changes to those lists show through the getters.
 */
package com.meltenia.mycampervan.model;

import java.util.List;

public class Backup {

    private List<Item> items;
    private List<PayloadTotal> payloadTotals;
    private String alias;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<PayloadTotal> getPayloadTotals() {
        return payloadTotals;
    }

    public void setPayloadTotals(List<PayloadTotal> payloadTotals) {
        this.payloadTotals = payloadTotals;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
