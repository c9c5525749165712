/*
 * Holds one row of the account detail list as four strings; the fields have no setters, so only
 * reflection-based mapping of the reply fills them.
 */
package com.braleno.garvovia.entity;

/**
 * An entry of the account (spring water) detail list.
 */
public class AccountDetailInfo {
    private String question;
    private String tag;
    private String amount;
    private String date;

    public String getQuestion() {
        return question;
    }

    public String getTag() {
        return tag;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
