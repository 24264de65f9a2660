package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/** Community tests: opening screens as their callers do, and reading what a screen shows. */
final class CommunityViews {

    private CommunityViews() {
    }

    private static int next = (int) (System.nanoTime() % 9000);

    /** A phone number not used before in this run: a new user (nicknamed after its last digits). */
    static synchronized String phone() {
        next = (next + 1) % 10000;
        return String.format("1397%03d%04d", (int) (System.nanoTime() % 1000), next);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity the given one started last, with the intent it built. */
    static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** All text of a view and its children, joined with '|'. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The paged list of a screen (core.PageListFragment's list). */
    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.fragment_listview);
    }

    /** The paged list of the fragment of the given type, searched through nested fragments. */
    static ListView list(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        ListView found = find(activity.getSupportFragmentManager(), type);
        org.junit.Assert.assertNotNull("no " + type.getSimpleName(), found);
        return found;
    }

    private static ListView find(android.support.v4.app.FragmentManager fm, Class<?> type) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (type.isInstance(f) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.fragment_listview);
            }
            ListView inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps a menu row; a RippleView reports the tap once its ripple has run. */
    static void tapMenu(View row) {
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Waits for the first load of a paged screen to end (a reload asked meanwhile is dropped). */
    static <T extends Activity> T settled(T activity) throws Exception {
        android.support.v4.widget.SwipeRefreshLayout swipe = (android.support.v4.widget.SwipeRefreshLayout)
                activity.findViewById(R.id.fragment_swiperefreshlayout);
        AppTestSupport.waitUntil(() -> !swipe.isRefreshing());
        return activity;
    }

    /** The text of every row the list's adapter gives, headers and footer included. */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** Taps row i of the data (headers counted), as the list would. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Long-presses row i of the data (headers counted), as the list would. */
    static void longPressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    /** The app counts as in front, so AppContext.showErrorMessage shows its toasts. */
    static void foreground(Class<? extends Activity> top) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        task.baseActivity = task.topActivity;
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
    }
}
