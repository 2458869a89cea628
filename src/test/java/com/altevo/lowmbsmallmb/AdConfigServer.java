/*
 * Test helper that starts an external Python process serving a config file on a free local port,
 * points AdConfig.BASE_URL at it, and waits until it accepts connections. close ends the process,
 * so it belongs in try-with-resources. runMainThreadUntil lets Robolectric's paused main looper
 * deliver the network answers.
 */
package com.altevo.lowmbsmallmb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altevo.lowmbsmallmb.Utils.AdConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/ad_config_server.py, the stand-in ad-config server, on a free port of this machine,
 * serving the given JSON file, and points AdConfig.BASE_URL at it.
 */
public final class AdConfigServer implements AutoCloseable {
    private final Process process;

    public AdConfigServer(String configFile) throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket is closed at once so the script can
        // bind that number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        process = new ProcessBuilder("python3", "stubs/ad_config_server.py", String.valueOf(port), configFile)
                .inheritIO().start();
        AdConfig.BASE_URL = "http://localhost:" + port + "/";
        // Polls up to 200 times, 50 ms apart, which is about 10 s, until a connection succeeds.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the ad-config server did not start");
    }

    /** Runs the main thread's work, as Volley's answers arrive, until done holds (10 s at most). */
    public static void runMainThreadUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms. On timeout it returns without error and leaves the caller's
        // assertions to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
