/*
 * Builds a goods item once from its JSON parts and afterwards only reads it; id and amount are
 * stored but have no getters.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A goods item of the pay page, built from the "goodsinfo" JSON: prices, payment kind and the
 * additions (changes) to fill in.
 */
public class GoodsInfo {
    private String id;
    private String name;
    private String price1;
    private String amount;
    private String payment;
    private List<String> changes;

    public GoodsInfo(String id, String name, String price1, String amount, String payment,
                     JSONArray changes) throws JSONException {
        this.id = id;
        this.name = name;
        this.price1 = price1;
        this.amount = amount;
        this.payment = payment;
        // Copies each element into a fresh list with getString, so the item never holds the
        // JSONArray itself. For example, ["a","b"] gives a two-element list and an empty array
        // gives an empty list. A null array throws NullPointerException. A failing getString
        // throws JSONException out of the constructor, so no item is created.
        this.changes = new ArrayList<>();
        for (int i = 0; i < changes.length(); i++) {
            this.changes.add(changes.getString(i));
        }
    }

    public String getName() {
        return name;
    }

    public String getPrice1() {
        return price1;
    }

    public String getPayment() {
        return payment;
    }

    public List<String> getChanges() {
        return changes;
    }
}
