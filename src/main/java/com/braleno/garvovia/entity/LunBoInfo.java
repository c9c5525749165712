/*
 * Describes one carousel entry: image and title, the type with content and content_ext that decide
 * the click target, and shareurl and shareDes for sharing. It is Serializable, so it can be passed
 * whole.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * A carousel (banner) entry; type and content/content_ext tell where a click leads.
 */
public class LunBoInfo implements Serializable {
    private String image;
    private String title;
    private String type;
    private String content;
    private String content_ext;
    private String shareurl;
    private String shareDes;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getContent_ext() {
        return content_ext;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getShareDes() {
        return shareDes;
    }
}
