package com.lantefen.iotoksnapp.autobahn;

/**
 * A WebSocket client connection: connect with a handler, send text, disconnect.
 */
public interface WebSocket {

    void connect(String wsUri, WebSocketConnectionHandler wsHandler) throws WebSocketException;

    void disconnect();

    void sendTextMessage(String payload);
}
