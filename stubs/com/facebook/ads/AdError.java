package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError (the SDK is not served to this build).
 * The stand-in ads never fill, so they report NO_FILL_ERROR_CODE with this error.
 */
public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    /**
     * The stub keeps the code but offers no getter for it, while the SDK's AdError returns it
     * through getErrorCode.
     */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
