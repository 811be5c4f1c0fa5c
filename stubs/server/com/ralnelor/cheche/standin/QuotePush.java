/*
 * Part of the stand-in for the app's server (see StandInServer): the quote push channel at
 * ws://{WebSocketUri}/sp/subscribe. A client is known by the User-Agent header of its handshake
 * (its cc.uuid), the same as on the REST calls; the quotes asked for by that device are pushed to
 * its open connections, each message as "<length>|<json>".
 */
package com.ralnelor.cheche.standin;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QuotePush extends WebSocketServer {

    private final Map<WebSocket, String> clients = new HashMap<WebSocket, String>();

    QuotePush(String host, int port) {
        super(new InetSocketAddress(host, port), Collections.<Draft>singletonList(new Draft_17()));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (clients) {
            clients.put(conn, StandInServer.deviceOf(handshake.getFieldValue("User-Agent")));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (clients) {
            clients.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // 客户端不发消息，收到的忽略
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[推送] " + ex);
        if (conn != null) {
            synchronized (clients) {
                clients.remove(conn);
            }
        }
    }

    /** 这台设备开着的连接数。 */
    int connections(String device) {
        int n = 0;
        synchronized (clients) {
            for (Map.Entry<WebSocket, String> e : clients.entrySet()) {
                if (e.getValue().equals(device) && e.getKey().isOpen()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** 把一条消息推给这台设备的所有连接，返回送达的连接数。 */
    int push(String device, String json) {
        List<WebSocket> targets = new ArrayList<WebSocket>();
        synchronized (clients) {
            for (Map.Entry<WebSocket, String> e : clients.entrySet()) {
                if (e.getValue().equals(device) && e.getKey().isOpen()) {
                    targets.add(e.getKey());
                }
            }
        }
        for (WebSocket conn : targets) {
            conn.send(json.length() + "|" + json);
        }
        return targets.size();
    }
}
