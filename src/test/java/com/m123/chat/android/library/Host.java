/*
 * Test helpers shared by the Robolectric tests and the launcher. One starts ChatServer on the port
 * taken from the server_url resource. The other pumps the paused main looper while worker threads
 * finish.
 */
package com.m123.chat.android.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import chatserver.ChatServer;

/** What the tests and the start share: the stand-in on the port of server_url, and the main looper. */
public final class Host {

    private Host() {
    }

    public static HttpServer startChatServer(Context context) throws IOException {
        return ChatServer.start(URI.create(context.getString(R.string.server_url)).getPort());
    }

    /** Runs the main looper, as the device does, until the worker threads' answers meet the condition. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Idling runs the tasks queued on the main looper, such as MenuActivity's runOnUiThread
        // update. The condition is then polled every 10 ms for up to ten seconds, failing with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
