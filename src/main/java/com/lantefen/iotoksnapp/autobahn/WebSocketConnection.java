/*
 * Wraps a Java-WebSocket client behind the WebSocket interface and posts every open, message and
 * close event to the main thread through one Handler. Error events are only logged. Each connect
 * builds a new client and starts it. A new client replaces one that is not yet open. Open and send
 * are refused while a client is open. All methods that touch mClient are synchronized, so
 * disconnect and reconnect from any thread stay consistent.
 */
package com.lantefen.iotoksnapp.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * WebSocket over the Java-WebSocket client. The handler's calls are delivered on the main thread.
 */
public class WebSocketConnection implements WebSocket {
    private static final String TAG = "WebSocketConnection";
    /**
     * Bound to the main looper, so handler callbacks run on the UI thread whichever thread created
     * the connection.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient mClient;

    @Override
    public synchronized void connect(String wsUri, final WebSocketConnectionHandler wsHandler) throws WebSocketException {
        // Only an open client blocks a new connect. A client that is still connecting or already
        // closed is replaced.
        if (mClient != null && mClient.isOpen()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSocket URI: " + wsUri);
        }
        // The client is built before it is stored in mClient. Its onOpen therefore checks
        // isCurrent to learn whether it is still the active connection.
        mClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // If disconnect cleared mClient, or a newer connect replaced it, this client
                // closes itself and the handler never sees onOpen.
                if (!isCurrent(this)) {
                    // disconnect came while this connection was still opening
                    close();
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onClose(code, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                Log.d(TAG, "WebSocket error: " + ex);
            }
        };
        // connect starts the handshake in the background and returns at once. Success is reported
        // later through onOpen.
        mClient.connect();
    }

    private synchronized boolean isCurrent(WebSocketClient client) {
        return client == mClient;
    }

    @Override
    public synchronized void disconnect() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    @Override
    public synchronized void sendTextMessage(String payload) {
        // Messages are sent only while the client is open. Otherwise they are logged and dropped,
        // with no queueing.
        if (mClient != null && mClient.isOpen()) {
            mClient.send(payload);
        } else {
            Log.d(TAG, "not connected, message dropped: " + payload);
        }
    }
}
