// Stand-in for Google Play services' App Indexing API (no registry serves play-services-appindexing):
// it sends nothing; it keeps the action each connected client has started and not yet ended.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class AppIndex {

    public static final Object API = new Object();

    public static final class AppIndexApi {

        private static final Map<GoogleApiClient, Action> started = new WeakHashMap<>();

        public static synchronized void start(GoogleApiClient client, Action action) {
            checkConnected(client);
            started.put(client, action);
        }

        public static synchronized void end(GoogleApiClient client, Action action) {
            checkConnected(client);
            started.remove(client);
        }

        public static synchronized Action started(GoogleApiClient client) {
            return started.get(client);
        }

        private static void checkConnected(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }
    }
}
