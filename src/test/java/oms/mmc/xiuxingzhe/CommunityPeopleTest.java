/*
 * Tests for searching posts and users, following a user, and the fans list and notification. The
 * search helper opens a new home screen, opens search from it and submits a keyword. Test data
 * comes from fresh accounts and posts whose text has a nanoTime suffix. Logins switch the active
 * user mid-test, so which account follows, receives the fans notification or unfollows depends on
 * the order of AppTestSupport.login calls.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.fragment.FriendSearchFragment;
import oms.mmc.xiuxingzhe.fragment.SearchPostFragment;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

import static oms.mmc.xiuxingzhe.AppTestSupport.waitUntil;
import static oms.mmc.xiuxingzhe.CommunityViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search for posts and users; following a user and the fans list. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPeopleTest {

    /**
     * Application object cast to the app's own context class, whose methods talk to the server.
     */
    private AppContext app;

    @Before
    public void setUp() {
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /** The home's search button, a keyword, the search button. */
    private SearchActivity search(String keyword) {
        // Each call opens its own home screen, so each search runs in a new SearchActivity.
        Activity home = open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        home.findViewById(R.id.xiuxing_shequ_main_fragment_search).performClick();
        SearchActivity search = openNext(home, SearchActivity.class);
        searchFor(search, keyword);
        return search;
    }

    private static void searchFor(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.xiuxing_search_edit)).setText(keyword);
        search.findViewById(R.id.xiuxing_search_right_btn).performClick();
        // Runs the tasks already posted to the main looper so the search click is handled before
        // the caller starts waiting.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Publishes a post with this text as the logged-in user and waits for the server's answer. */
    private void publish(String text) throws Exception {
        boolean[] done = new boolean[1];
        // Publishes into circle 2; onItemChanged does nothing, so a failed publish leaves done
        // false and the wait below does not end with success.
        app.publishTopic(2, "", text, 0, null, new callback.SelectionListener<oms.mmc.xiuxingzhe.bean.BaseEntity>() {
            public void onItemSelected(oms.mmc.xiuxingzhe.bean.BaseEntity e) {
                done[0] = true;
            }

            public void onItemChanged(int code) {
            }
        });
        waitUntil(() -> done[0]);
    }

    @Test
    public void searchFindsThePostAndNothingForAnUnknownWord() throws Exception {
        AppTestSupport.login(phone());
        String word = "菩提" + System.nanoTime() % 100000;
        publish(word + "本无树");

        SearchActivity found = search(word);
        waitUntil(() -> rows(list(found, SearchPostFragment.class)).contains(word + "本无树"));

        // A keyword with the full nanoTime is not expected to match any post.
        SearchActivity none = search("无此词" + System.nanoTime());
        ListView list = list(none, SearchPostFragment.class);
        // The empty view may not be attached yet, so null is checked before visibility.
        waitUntil(() -> list.getEmptyView() != null && list.getEmptyView().getVisibility() == View.VISIBLE);
        assertTrue(texts(list.getEmptyView()).contains(none.getString(R.string.xiuxing_search_result_empty_1)));
    }

    @Test
    public void searchStillFindsThePostAfterTheScreenIsRecreated() throws Exception {
        AppTestSupport.login(phone());
        String word = "明镜" + System.nanoTime() % 100000;
        publish(word + "亦非台");

        Activity home = open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        home.findViewById(R.id.xiuxing_shequ_main_fragment_search).performClick();
        // The activity is built from the recorded intent, not with openNext, so the test keeps the
        // controller it needs for recreate.
        org.robolectric.android.controller.ActivityController<SearchActivity> controller =
                org.robolectric.Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.recreate(); // as on rotation
        SearchActivity search = controller.get();
        // The search is typed into the recreated instance, not the one from before recreate.
        searchFor(search, word);
        waitUntil(() -> rows(list(search, SearchPostFragment.class)).contains(word + "亦非台"));
    }

    @Test
    public void followAUserFromTheSearchAndTheFansListShowsIt() throws Exception {
        String friendPhone = phone();
        UserInfo friend = AppTestSupport.login(friendPhone);
        String myPhone = phone();
        // The last login is the active one, so "me" is the account that follows the friend.
        UserInfo me = AppTestSupport.login(myPhone);

        SearchActivity search = search(friend.getUserName());
        ((ViewPager) search.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView users = list(search, FriendSearchFragment.class);
        waitUntil(() -> rows(users).contains(friend.getNickName()));
        // Before following, the friend's row shows a fans count of 0.
        assertTrue(rows(users).contains(search.getString(R.string.xiuxing_fans_count_tip, 0)));
        // getView inflates a fresh view for row 0; its flag's click acts on the first result,
        // which the test takes to be the friend.
        users.getAdapter().getView(0, null, users).findViewById(R.id.friend_listitem_flag).performClick();
        waitUntil(() -> rows(users).contains(search.getString(R.string.xiuxing_fans_count_tip, 1)));

        // my follow list shows the friend
        Activity follows = open(FriendActivity.class, new Intent(app, FriendActivity.class)
                .putExtra("friend_type", 0).putExtra("username", me.getUserName()));
        // Friend type 0 with my user name opens my follow list.
        waitUntil(() -> rows(list(follows)).contains(friend.getNickName()));

        // the friend's next request brings the new fan: the notification opens the fans list
        AppTestSupport.login(friendPhone);
        // Only after this flag is set does opening home lead to the notification waited for below.
        PreferenceStore.setMessageFans(app, true); // as Loading's first run sets it
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        waitUntil(() -> shadowOf(nm).getNotification(51) != null); // the fans notification
        // The notification's pending intent is unwrapped to its saved intent, which is then
        // launched directly.
        Intent toFans = shadowOf(shadowOf(nm).getNotification(51).contentIntent).getSavedIntent();
        Activity fans = open(FriendActivity.class, toFans);
        waitUntil(() -> rows(list(fans)).contains(me.getNickName()));

        // back as me: unfollow from the search row, after confirming
        AppTestSupport.login(myPhone);
        users.getAdapter().getView(0, null, users).findViewById(R.id.friend_listitem_flag).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The fans count going back to 0 shows the unfollow reached the server.
        waitUntil(() -> rows(users).contains(search.getString(R.string.xiuxing_fans_count_tip, 0)));
    }
}
