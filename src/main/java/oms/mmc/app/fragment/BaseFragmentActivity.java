/*
 * FragmentActivity base that reports activity resume and pause to analytics and registers the
 * activity with the push helper on creation. Before the framework handles a key press, it offers
 * the key to the fragment on top of a fragment stack. onKeyDown goes through dispatchKeyDown, and
 * the framework handles the key only when that returns false.
 */
package oms.mmc.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.mmc.push.core.util.PushHelper;

import java.util.Stack;

import oms.mmc.app.helper.AnalyticsHelper;
import oms.mmc.payment.PayVersionManager;

public class BaseFragmentActivity extends FragmentActivity {
    private Stack<BaseFragment> fragmentStack;
    AnalyticsHelper analytics = new AnalyticsHelper();

    public void replaceFragment(int replaceResId, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(replaceResId, fragment);
        transaction.commit();
    }

    /**
     * Returns false when there is no stack, when the stack is empty, or when its top entry is
     * null, so the lack of a fragment never blocks normal key handling.
     */
    protected boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        if (this.fragmentStack != null) {
            if (fragmentStack.size() == 0) {
                return false;
            }

            BaseFragment topFragment;
            topFragment = this.fragmentStack.peek();
            if (topFragment == null) {
                return false;
            }

            return topFragment.onKeyDown(keyCode, event);
        }

        return false;
    }

    public PayVersionManager getVersionHelper() {
        return analytics.getVersionHelper();
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics.setActivity(this);
        PushHelper.onActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true from the top fragment consumes the key; a false lets FragmentActivity handle it
        // as usual.
        return dispatchKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        analytics.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.onResume();
    }
}
