/*
 * Checked exception that connect throws when a client is already open or the URI is invalid.
 */
package com.lantefen.iotoksnapp.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
