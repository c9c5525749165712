/*
 * Reads a row title's id and name from a JSON object. A missing key gives an empty string, so
 * neither getter returns null.
 */
package com.braleno.garvovia.entity;

import org.json.JSONObject;

/**
 * A name (row title) of the school basic info (sch_cbase), read from its JSON object.
 */
public class BasicInfoSchoolName {
    private String id;
    private String name;

    public BasicInfoSchoolName(JSONObject object) {
        this.id = object.optString("id");
        this.name = object.optString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
