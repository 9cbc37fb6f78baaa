package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's FragmentManager under the shortened name the app's code uses.
 * The real manager cannot be subclassed from outside its package, so this wraps one.
 */
public class n {
    final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    /** getFragments: the fragments now added, those of the app's Fragment type. */
    public List<i> c() {
        List<i> fragments = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof i) fragments.add((i) fragment);
        }
        return fragments;
    }
}
