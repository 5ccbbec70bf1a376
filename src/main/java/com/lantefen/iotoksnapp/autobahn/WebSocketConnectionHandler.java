package com.lantefen.iotoksnapp.autobahn;

/**
 * Receives a connection's events on the main thread. Override the ones needed.
 */
public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
