package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError under its obfuscated name c (the SDK
 * is not served to this build): a() = getErrorCode, b() = getErrorMessage. The stand-in ads never
 * fill, so they report AdError.NO_FILL_ERROR_CODE with this error.
 */
public class c {
    private final int errorCode;
    private final String errorMessage;

    public c(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int a() {
        return errorCode;
    }

    public String b() {
        return errorMessage;
    }
}
