package br.com.vallavel.socialplace;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the replacement server, points the app at it, and waits for replies on the main looper. */
public final class TestServer {
    private TestServer() {}

    /** The shared server with its seed data reloaded; the app's calls go to it. */
    public static StubServer start() {
        StubServer server = StubServer.shared();
        server.reset();
        System.setProperty("socialplace.server", server.url());
        return server;
    }

    /** Points the app at a loopback port where nothing answers, so its calls fail as without a network. */
    public static void semRede() {
        System.setProperty("socialplace.server", "http://127.0.0.1:1");
    }

    /** Runs the main looper until done holds (Retrofit delivers its callbacks there). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
