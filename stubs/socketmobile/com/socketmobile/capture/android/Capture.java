// Stand-in for the Socket Mobile Capture SDK (Bluetooth barcode scanner), written from the app's calls.
package com.socketmobile.capture.android;

import android.content.Context;
import android.util.Log;

import com.socketmobile.capture.android.events.ConnectionStateEvent;
import com.socketmobile.capture.client.CaptureClient;
import com.socketmobile.capture.client.ConnectionState;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry point of the capture SDK. Events reach the registered subscribers through EventBus. There
 * is no capture service (and so no scanner) here: the client never connects, and every (re)start
 * reports it disconnected.
 */
public class Capture {

    /** Restarts closer together than this count as recent. */
    private static final long RESTART_INTERVAL_MS = 5000;

    private static Capture instance;
    private static long lastRestart;

    private final CaptureClient client = new CaptureClient();
    private final boolean logging;

    private Capture(boolean logging) {
        this.logging = logging;
    }

    /**
     * @param context the application context
     * @return a builder of the capture client
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    /**
     * @return the capture built last (a new one if none was built)
     */
    public static Capture get() {
        if (instance == null) {
            instance = new Capture(false);
        }
        return instance;
    }

    /**
     * Registers a subscriber (with @Subscribe methods) for the capture events.
     *
     * @param subscriber the subscriber
     */
    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /**
     * @param subscriber a subscriber given to register
     */
    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Connects the client to the capture service again; with no service it stays disconnected,
     * which is posted (sticky) as a ConnectionStateEvent.
     *
     * @param context any context
     */
    public static void restart(Context context) {
        lastRestart = System.currentTimeMillis();
        Capture capture = get();
        if (capture.logging) {
            Log.d("Capture", "restart: no capture service, client disconnected");
        }
        EventBus.getDefault().postSticky(new ConnectionStateEvent(capture.client,
                new ConnectionState(ConnectionState.DISCONNECTED, null)));
    }

    /**
     * @return true if restart was not called in the last few seconds
     */
    public static boolean notRestartedRecently() {
        return System.currentTimeMillis() - lastRestart > RESTART_INTERVAL_MS;
    }

    /**
     * Closes the client's connection; it never connected, so there is nothing to close.
     */
    public void disconnect() {
    }

    /**
     * Builds the capture client.
     */
    public static class Builder {

        private boolean logging;

        /**
         * @param logging whether the SDK logs what it does
         * @return this builder
         */
        public Builder enableLogging(boolean logging) {
            this.logging = logging;
            return this;
        }

        /**
         * @return the client of the new capture, which get() returns from now on
         */
        public CaptureClient build() {
            instance = new Capture(logging);
            return instance.client;
        }
    }
}
