package com.braleno.garvovia.util;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class ChatRoom {
    public static final String MESSAGE_EVENT = "message";
    public static final String MSG_EVENT="msg";
    public static final String EMPTY="";
    private static final String JOIN_EVENT = "join";
    private static final String EMPTY_STRING = "";

    private a.a.b.b_2.a_2 socket = null;
    private a.a.b.e client = null;
    private Map<String, a.a.c.a_2.a_3> listeners;

    public ChatRoom(String url) throws URISyntaxException {
        a.a.b.b_2.a_2 opts = new a.a.b.b_2.a_2();
        opts.a = true;
        opts.m = "room=" + url;
        listeners = new HashMap<>();
        client = a.a.b.b_2.a(EMPTY_STRING, opts);
    }

    public void addListener(String event, a.a.c.a_2.a_3 fn) {
        client.a(event, fn);
        listeners.put(event, fn);
    }

    public void connect() {
        client.b();
    }

    public void joinRoom(String room){
        client.a(JOIN_EVENT, new Object[]{room});
    }

    public void sendMessage(String message) {
        client.a(MESSAGE_EVENT, new Object[]{message});
    }

    public void disconnect() {
        client.d();
        for (Map.Entry<String, a.a.c.a_2.a_3> entry : listeners.entrySet()) {
            client.c(entry.getKey(), entry.getValue());
        }
    }
}
