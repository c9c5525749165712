/*
 * Read-only version check result: code, title, description and filelink are all kept as text, code
 * included, so any numeric comparison must parse it first.
 */
package com.braleno.garvovia.entity;

/**
 * success_response of the version check request.
 */
public class VersionUpdateSuccess {
    private String code;
    private String title;
    private String description;
    private String filelink;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFilelink() {
        return filelink;
    }
}
