/*
 * Holds a url and its subject string, both readable only through getters.
 */
package com.braleno.garvovia.entity;

/**
 * A url handed over by the web page (JS bridge).
 */
public class JsUrlModel {
    private String url;
    private String subject;

    public String getUrl() {
        return url;
    }

    public String getSubject() {
        return subject;
    }
}
