/*
 * An immutable pair of name and content, set once by the constructor; null arguments are stored as
 * given.
 */
package com.braleno.garvovia.entity;

/**
 * A chat message of a live stream: sender name and content.
 */
public class StreamChatInfo {
    private String name;
    private String content;

    public StreamChatInfo(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
