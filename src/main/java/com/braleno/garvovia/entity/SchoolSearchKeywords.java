/*
 * Stores a keyword and a type, both fixed by the constructor; getKeyword() returns the keyword
 * unchanged.
 */
package com.braleno.garvovia.entity;

/**
 * A school search keyword.
 */
public class SchoolSearchKeywords {
    private String keyword;
    private String type;

    public SchoolSearchKeywords(String keyword, String type) {
        this.keyword = keyword;
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }
}
