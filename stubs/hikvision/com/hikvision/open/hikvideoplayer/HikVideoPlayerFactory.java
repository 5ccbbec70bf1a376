/*
 * Stand-in for the Hikvision video player SDK, which no registry serves. It holds only what the
 * app calls: initLib, and the factory's player.
 */
package com.hikvision.open.hikvideoplayer;

public class HikVideoPlayerFactory {
    static boolean initialized = false;

    public static void initLib(String appLog, boolean printLog) {
        initialized = true;
    }

    public static HikVideoPlayer provideHikVideoPlayer() {
        return new HikVideoPlayer();
    }
}
