package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad (the SDK is not served to this build).
 * The marker type every stand-in ad implements and hands to its listener.
 */
public interface Ad {
}
