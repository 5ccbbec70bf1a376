/*
 * Stand-in for the Hikvision video player SDK's player. It renders nothing: startRealPlay accepts
 * an rtsp:// address with a stream path once the library is initialised and reports SUCCESS,
 * otherwise FAILED; stopPlay reports FINISH for a stream that was playing.
 */
package com.hikvision.open.hikvideoplayer;

import java.net.URI;

public class HikVideoPlayer {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_BAD_URL = 2;

    private HikVideoPlayerCallback mCallback;

    public boolean startRealPlay(String url, HikVideoPlayerCallback callback) {
        int error = 0;
        if (!HikVideoPlayerFactory.initialized) {
            error = ERROR_NOT_INITIALIZED;
        } else {
            try {
                URI uri = new URI(url);
                if (!"rtsp".equals(uri.getScheme()) || uri.getHost() == null || uri.getPath().length() < 2) {
                    error = ERROR_BAD_URL;
                }
            } catch (Exception e) {
                error = ERROR_BAD_URL;
            }
        }
        if (error != 0) {
            callback.onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, error);
            return false;
        }
        mCallback = callback;
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    public boolean stopPlay() {
        if (mCallback == null) {
            return false;
        }
        HikVideoPlayerCallback callback = mCallback;
        mCallback = null;
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.FINISH, 0);
        return true;
    }
}
