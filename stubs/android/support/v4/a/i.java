package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under the shortened name the app's code uses. It is
 * the real support Fragment; the short names hand on to the real members, and the real lifecycle
 * callbacks are routed to the short names subclasses override.
 */
public class i extends Fragment {

    /** setArguments. */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getContext. */
    public Context i() {
        return getContext();
    }

    /** getActivity. */
    public FragmentActivity j() {
        return getActivity();
    }

    /** getResources. */
    public Resources k() {
        return getResources();
    }

    /** getChildFragmentManager, for fragments nested in this one. */
    public n l() {
        return new n(getChildFragmentManager());
    }

    /** getString. */
    public String a(int resId) {
        return getString(resId);
    }

    /** startActivity. */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** isRemoving: true while the fragment is being taken out of its activity. */
    public boolean p() {
        return isRemoving();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, permissions, grantResults);
    }

    /** onRequestPermissionsResult. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        e(isVisibleToUser);
    }

    /** setUserVisibleHint. */
    public void e(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        s();
    }

    /** onResume. */
    public void s() {
        super.onResume();
    }

    @Override
    public void onPause() {
        t();
    }

    /** onPause. */
    public void t() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        u();
    }

    /** onDestroy. */
    public void u() {
        super.onDestroy();
    }
}
