/*
 * Fragment base that sends page-view and custom event reporting to an AnalyticsHelper, which is
 * bound to the host activity in onCreate. onResume and onPause report page start and end under the
 * name from getFragmentName; subclasses override that name, and the default is null. Event,
 * application and pay-manager lookups all go through the same helper, so they need onCreate to
 * have run first. onKeyDown and onKeyUp return false, so by default a host activity that offers
 * keys to the fragment keeps its own key handling.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.helper.AnalyticsHelper;
import oms.mmc.payment.PayVersionManager;

/**
 * <p>描述：MMC 的基础Fragment，主要实现了页面统计功能</p><br/>
 *
 *
 * @see android.support.v4.app.Fragment
 */
public class BaseFragment extends Fragment {
    AnalyticsHelper analytics = new AnalyticsHelper();

    /**
     * Returns null before onCreateView has produced a view or after the view is torn down, so
     * callers at those stages must check the result.
     */
    public View findViewById(int id) {
        if (getView() == null) {
            return null;
        }
        return getView().findViewById(id);
    }

    public String getFragmentName() {
        return null;
    }

    public MMCApplication getMMCApplication() {
        return analytics.getMMCApplication();
    }

    public PayVersionManager getVersionHelper() {
        return analytics.getVersionHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the helper to the host activity, which every later event and page call reports
        // against.
        analytics.setActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEvent(Object evnet) {
        analytics.onEvent(evnet);
    }

    public void onEvent(Object eventId, String eventName) {
        analytics.onEventWithLabel(eventId, eventName);
    }

    public void onEvent(Object s, HashMap<String, String> map) {
        analytics.onEventWithMap(s, map);
    }

    public void onEventBegin(Object event) {
        analytics.onEventBegin(event);
    }

    public void onEventBegin(Object event, String label) {
        analytics.onEventWithLabel(event, label);
    }

    public void onEventEnd(Object event) {
        analytics.onEventEnd(event);
    }

    public void onEventEnd(Object event, String label) {
        analytics.onEventEndWithLabel(event, label);
    }

    public void onKVEventBegin(Object event, HashMap<String, String> map, String value) {
        analytics.onKVEventBegin(event, map, value);
    }

    public void onKVEventEnd(Object event, String value) {
        analytics.onKVEventEnd(event, value);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the page start reported in onResume, so each visible period is reported as
        // one page view.
        analytics.onPageEnd(getFragmentName());
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.onPageStart(getFragmentName());
    }
}
