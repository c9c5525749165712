/*
 * Builds a content item straight from a JSON object. A missing key yields an empty string rather
 * than null, so the getters never return null.
 */
package com.braleno.garvovia.entity;

import org.json.JSONObject;

/**
 * A content item of the school basic info (schoolinfo), matched to its name by fid; read from its
 * JSON object.
 */
public class BasicInfoSchoolContent {
    private String fid;
    private String content;

    public BasicInfoSchoolContent(JSONObject object) {
        this.fid = object.optString("fid");
        this.content = object.optString("content");
    }

    public String getFid() {
        return fid;
    }

    public String getContent() {
        return content;
    }
}
