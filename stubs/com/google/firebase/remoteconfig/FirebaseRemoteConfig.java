package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Remote Config (the library is not served to this build). There is no
 * server here: the values a fetch brings down are the ones put on this stand-in with put (as if
 * published on the console); a key never put reads as "" / false.
 */
public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> published = new HashMap<String, String>();
    private final Map<String, String> fetched = new HashMap<String, String>();
    private final Map<String, String> active = new HashMap<String, String>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Publishes a value; the next fetch and activate make it what the getters return. */
    public synchronized void put(String key, String value) {
        published.put(key, value);
    }

    /** With no server to spare, every fetch is fresh whatever the cache expiration (seconds). */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        // Always succeeds here; the real fetch can fail or be throttled, giving an unsuccessful
        // Task.
        fetched.clear();
        fetched.putAll(published);
        return new Task<Void>(true);
    }

    public synchronized boolean activateFetched() {
        if (fetched.isEmpty()) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched.clear();
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    public synchronized boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }
}
