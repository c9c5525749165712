// Stand-in for the live chat server, which cannot be had: a small socket.io server on 127.0.0.1 over
// netty-socketio. A client connects with the query room=<channel>; "join" with its user name tells the room
// "sys" (name, count of people); "message" with a text is relayed to everyone in the room as "msg" (sender's
// name, text). Each text relayed is kept for tests to read. util.ChatRoom reaches it through the system
// property "chat.url" (see url()).
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer {
    private final SocketIOServer server;
    private final int port;
    /** The texts relayed, as "room/name: text". */
    public final List<String> relayed = new CopyOnWriteArrayList<>();

    public ChatServer() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> client.joinRoom(room(client)));
        server.addEventListener("join", String.class, (client, name, ack) -> {
            client.set("name", name);
            String room = room(client);
            server.getRoomOperations(room).sendEvent("sys", name, String.valueOf(server.getRoomOperations(room).getClients().size()));
        });
        server.addEventListener("message", String.class, (client, text, ack) -> {
            String name = client.has("name") ? client.<String>get("name") : "";
            relayed.add(room(client) + "/" + name + ": " + text);
            server.getRoomOperations(room(client)).sendEvent("msg", name, text);
        });
        server.start();
    }

    private static String room(SocketIOClient client) {
        String room = client.getHandshakeData().getSingleUrlParam("room");
        return room == null ? "" : room;
    }

    /** The value for util.ChatRoom's "chat.url" setting. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }
}
