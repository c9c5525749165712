/*
 * Wraps a Socket.IO client for one chat room. The constructor builds a client that opens its own
 * connection and passes the room in the connect query. Join and message events each carry one
 * string. Listeners are remembered so that disconnect can detach them after closing.
 */
package com.braleno.garvovia.util;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class ChatRoom {
    public static final String MESSAGE_EVENT = "message";
    public static final String MSG_EVENT="msg";
    public static final String EMPTY="";
    private static final String JOIN_EVENT = "join";
    private static final String EMPTY_STRING = "";

    private IO.Options socket = null;
    private Socket client = null;
    /**
     * Keyed by event name, so a second listener for the same event replaces the first here while
     * both stay attached to the client.
     */
    private Map<String, Emitter.Listener> listeners;

    public ChatRoom(String url) throws URISyntaxException {
        IO.Options opts = new IO.Options();
        // forceNew makes IO.socket build a fresh manager instead of reusing one cached for the
        // same address.
        opts.forceNew = true;
        opts.query = "room=" + url;
        listeners = new HashMap<>();
        // The chat server's address is not in the sources: the setting "chat.url" gives one (the stand-in's).
        client = IO.socket(System.getProperty("chat.url", EMPTY_STRING), opts);
    }

    public void addListener(String event, Emitter.Listener fn) {
        client.on(event, fn);
        listeners.put(event, fn);
    }

    public void connect() {
        client.connect();
    }

    public void joinRoom(String room){
        client.emit(JOIN_EVENT, new Object[]{room});
    }

    public void sendMessage(String message) {
        client.emit(MESSAGE_EVENT, new Object[]{message});
    }

    public void disconnect() {
        client.disconnect();
        for (Map.Entry<String, Emitter.Listener> entry : listeners.entrySet()) {
            client.off(entry.getKey(), entry.getValue());
        }
    }
}
