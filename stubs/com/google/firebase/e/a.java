package com.google.firebase.e;

import com.google.android.gms.d.g;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Remote Config (FirebaseRemoteConfig) under its obfuscated name a (the
 * library is not served to this build): a() = getInstance, a(long) = fetch(cacheExpiration),
 * b() = activateFetched, a(String) = getString, b(String) = getBoolean. There is no server here:
 * the values a fetch brings down are the ones put on this stand-in with put (as if published on
 * the console); a key never put reads as "" / false.
 */
public class a {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static a instance;
    private final Map<String, String> published = new HashMap<String, String>();
    private final Map<String, String> fetched = new HashMap<String, String>();
    private final Map<String, String> active = new HashMap<String, String>();

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Publishes a value; the next fetch and activate make it what the getters return. */
    public synchronized void put(String key, String value) {
        published.put(key, value);
    }

    /** With no server to spare, every fetch is fresh whatever the cache expiration (seconds). */
    public synchronized g<Void> a(long cacheExpirationSeconds) {
        fetched.clear();
        fetched.putAll(published);
        return new g<Void>(true);
    }

    public synchronized boolean b() {
        if (fetched.isEmpty()) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched.clear();
        return true;
    }

    public synchronized String a(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    public synchronized boolean b(String key) {
        return TRUE.matcher(a(key)).matches();
    }
}
