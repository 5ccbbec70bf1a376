/*
 * Stand-in for the Hikvision video player SDK: the status callback of a player.
 */
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {

    enum Status {
        SUCCESS, FAILED, FINISH
    }

    void onPlayerStatus(Status status, int errorCode);
}
