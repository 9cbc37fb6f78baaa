package com.google.android.gms.ads;

import java.util.Set;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest under its obfuscated name c_2 (the SDK is
 * not served to this build); c_2.a is AdRequest.Builder: b(String) = addTestDevice, a() = build.
 */
public class c_2 extends AdRequest {
    c_2(Set<String> testDevices) {
        super(testDevices);
    }

    public static class a extends AdRequest.Builder {
        @Override
        public a b(String deviceId) {
            super.b(deviceId);
            return this;
        }

        @Override
        public c_2 a() {
            return new c_2(testDevices);
        }
    }
}
