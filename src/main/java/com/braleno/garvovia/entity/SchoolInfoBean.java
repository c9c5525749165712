/*
 * A list row whose fields are set once by the constructor and never changed. The title flag lets a
 * list tell heading rows apart from name-and-content rows.
 */
package com.braleno.garvovia.entity;

/**
 * A row of the school info list: a title row (name only) or a name with its content.
 */
public class SchoolInfoBean {
    private String name;
    private String content;
    private boolean title;

    public SchoolInfoBean(String name, String content, boolean title) {
        this.name = name;
        this.content = content;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public boolean isTitle() {
        return title;
    }
}
