/*
 * Wraps one fingerprint listen. startListening hands this object to
 * FingerprintManager.authenticate with a fresh CancellationSignal. The framework then calls the
 * four AuthenticationCallback overrides, and each forwards its outcome to the FingerprintCallback
 * given at construction. The cancellationSignal field is the only state, and it marks whether a
 * listen is running until stopListening cancels it.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens for a fingerprint through FingerprintManager and reports the outcome to a callback.
 * A started listen stays active until stopListening() or until the sensor reports an error.
 */
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintCallback {
        void onAuthenticated();

        void onAuthenticationFailed();

        void onError(int errorCode, CharSequence errString);

        void onAuthenticationHelp(CharSequence helpString);
    }

    private final FingerprintManager fingerprintManager;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(FingerprintManager fingerprintManager, FingerprintCallback callback) {
        this.fingerprintManager = fingerprintManager;
        this.callback = callback;
    }

    public void startListening() {
        // Without a manager nothing starts and no callback ever comes.
        if (fingerprintManager == null) return;
        // Cancels any earlier listen first, so at most one signal is live at a time.
        stopListening();
        cancellationSignal = new CancellationSignal();
        try {
            // There is no crypto object, no flags and a null handler, so the results arrive on the
            // main looper.
            fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
        } catch (SecurityException e) {
            // authenticate throws this when the fingerprint permission is missing; the listen then
            // never starts, yet cancellationSignal stays set until stopListening.
            e.printStackTrace();
        }
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        callback.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // helpCode is dropped; only the text reaches the callback.
        callback.onAuthenticationHelp(helpString);
    }
}
