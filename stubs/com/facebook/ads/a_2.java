package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad under its obfuscated name a_2 (the SDK is
 * not served to this build). The marker type the stand-in m hands to its listener p.
 */
public interface a_2 {
}
