package android.support.v4.a;

import android.support.v4.app.FragmentPagerAdapter;

/**
 * Stand-in for the support library's FragmentPagerAdapter under the shortened name the app's code
 * uses: built from the wrapped FragmentManager; subclasses give getItem and getCount.
 */
public abstract class r extends FragmentPagerAdapter {
    public r(n fm) {
        super(fm.manager);
    }
}
