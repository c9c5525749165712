/*
 * A Serializable picture entry pairing aid with an attachment string, so lists of it can be
 * carried in an intent or bundle.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * A picture attached to a thread.
 */
public class ThreadPictureBean implements Serializable {
    private String aid;
    private String attachment;

    public String getAid() {
        return aid;
    }

    public String getAttachment() {
        return attachment;
    }
}
