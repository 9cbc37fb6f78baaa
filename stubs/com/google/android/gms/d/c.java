package com.google.android.gms.d;

/**
 * Stand-in for the Google Play services Tasks API's OnCompleteListener under its obfuscated name
 * c (the library is not served to this build): a(g) = onComplete(Task).
 */
public interface c<TResult> {
    void a(g<TResult> task);
}
