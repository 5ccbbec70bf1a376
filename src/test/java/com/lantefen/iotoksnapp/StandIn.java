/*
 * Test helper shared by the Robolectric tests. Every test class calls start in setUp, so the
 * server is launched once and later calls return at once. Tests compare screens against post
 * answers and use threads to count background workers before and after an action.
 */
package com.lantefen.iotoksnapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stub.platform.PlatformServer;

/**
 * Starts the stand-in platform server once on loopback, asks it directly, and waits on the main
 * looper for the app's asynchronous answers.
 */
final class StandIn {
    private static boolean started;

    static synchronized void start() throws Exception {
        if (!started) {
            try {
                new PlatformServer(new File("stubs/server/farm.json")).start("127.0.0.1");
            } catch (BindException e) {
                // another Robolectric sandbox of this run started it already
            }
            // Set even when the bind failed, so this sandbox does not try to start the server
            // again.
            started = true;
        }
    }

    static String post(String call, String form) throws Exception {
        // Posts to /mobile/login/<call> on the HTTP port, the prefix the server strips before
        // dispatching; for example, post("getAll", "qyid=1") returns company 1's device list as
        // JSON text.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + PlatformServer.HTTP_PORT
                + "/mobile/login/" + call).openConnection();
        // Asking for output makes HttpURLConnection send a POST with the form as its body.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The live threads that match, such as Volley's network dispatchers. */
    static Set<Thread> threads(Predicate<Thread> which) {
        // Thread.getAllStackTraces gives a snapshot of the threads; comparing two snapshots shows
        // which threads an action added.
        Set<Thread> found = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && which.test(thread)) {
                found.add(thread);
            }
        }
        return found;
    }

    static Set<Thread> volleyThreads() {
        // Matched by exact class name, so threads of a subclass are not counted.
        return threads(thread -> thread.getClass().getName().equals("com.android.volley.NetworkDispatcher"));
    }

    static void waitFor(BooleanSupplier condition) {
        // The 20 second bound makes a missing answer fail the test instead of hanging it.
        if (!waitFor(condition, 20000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling first runs the main-looper tasks that background threads posted, so a
            // condition already met is seen on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Waits 20 ms between checks so network threads can progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
