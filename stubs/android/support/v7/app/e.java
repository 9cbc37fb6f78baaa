package android.support.v7.app;

import android.support.v4.a.n;

/**
 * Stand-in for the support library's AppCompatActivity under the shortened name the app's code
 * uses.
 */
public class e extends AppCompatActivity {
    /** getSupportFragmentManager. */
    public n f() {
        return new n(getSupportFragmentManager());
    }
}
