/*
 * Serializable, so it can travel whole wherever Java serialization is used. tid, pid and fuid are
 * read through getters, and only uid has no getter.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * Thread parameters handed over by the web page (JS bridge); carried as "JSModel". uid is read
 * directly.
 */
public class JSModel implements Serializable {
    private String tid;
    private String pid;
    private String fuid;
    public String uid;

    public String getTid() {
        return tid;
    }

    public String getPid() {
        return pid;
    }

    public String getFuid() {
        return fuid;
    }
}
