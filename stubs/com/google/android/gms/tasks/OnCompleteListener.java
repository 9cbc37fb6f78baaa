package com.google.android.gms.tasks;

/**
 * Stand-in for the Google Play services Tasks API's OnCompleteListener (the library is not served
 * to this build).
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
