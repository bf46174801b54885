package com.melnodex.picturebooks;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import bookserver.BookServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book server stand-in on the port of the app's api_base_url setting, and waiting for work
 * that other threads post to the main looper.
 */
public final class TestSupport {

    private static BookServer server;

    /** The port of the app's api_base_url setting. */
    public static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
    }

    /** Starts a fresh stand-in, stopping the one before. */
    public static BookServer startServer() throws IOException {
        return startServer(new File("stubs/server"));
    }

    /** Starts a fresh stand-in on the data of this folder, stopping the one before. */
    public static BookServer startServer(File data) throws IOException {
        stopServer();
        server = BookServer.start(port(), data);
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The shown view holding this text, or null. */
    public static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }
}
