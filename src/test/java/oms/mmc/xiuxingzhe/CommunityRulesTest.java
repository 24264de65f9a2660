/*
 * Runs the community screens under Robolectric for a user who is logged in with a new phone number
 * before each test. The paging test fills a topic with eleven posts, then checks the empty hints,
 * the load-more footer, the full footer and how the home feed grows. A second test checks that a
 * post containing a forbidden word is refused with a toast while the publish screen stays open. A
 * third saves an altered token and expects a logout, a toast and the login screen. Screens are
 * opened through the CommunityViews helpers, so each gets the intent its caller built.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import callback.SelectionListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.ui.LoginActivity;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;

import static oms.mmc.xiuxingzhe.AppTestSupport.waitUntil;
import static oms.mmc.xiuxingzhe.CommunityViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the community screens rest on: paging states, forbidden words, an expired token. */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {

    private AppContext app;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // Each test gets a new number and so a user with no fans, no follows and no posts of their
        // own, which the empty-hint checks depend on.
        me = AppTestSupport.login(phone());
    }

    /** Scrolls to the footer and lets the list's scroll listener see the list come to rest there. */
    private static void scrollToEnd(ListView list) throws Exception {
        // The last adapter position is the footer row, so a list of 10 posts plus footer selects
        // position 10.
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The scroll listener is private to AbsListView, so reflection reads it, and calling it
        // with SCROLL_STATE_IDLE stands in for a fling that stops at the footer. The test relies
        // on this event to start the next page.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagingShowsEmptyMoreAndFull() throws Exception {
        // empty: my own fans and follow lists show their hints
        Activity fans = open(FriendActivity.class, new Intent(app, FriendActivity.class)
                .putExtra("friend_type", 1).putExtra("username", me.getUserName()));
        // Loading runs in the background, so the hint is checked only once the empty view is
        // shown.
        waitUntil(() -> list(fans).getEmptyView().isShown());
        assertTrue(texts(list(fans).getEmptyView()).contains(fans.getString(R.string.xiuxing_list_empty_fans)));
        Activity follows = open(FriendActivity.class, new Intent(app, FriendActivity.class)
                .putExtra("friend_type", 0).putExtra("username", me.getUserName()));
        waitUntil(() -> list(follows).getEmptyView().isShown());
        assertTrue(texts(list(follows).getEmptyView()).contains(fans.getString(R.string.xiuxing_list_empty_follower)));

        // more, then full: eleven posts make two pages of ten
        int[] sent = new int[1];
        for (int i = 0; i < 11; i++) {
            // Topic 4 is the same id later passed to openPostList, so all eleven posts land on
            // that list, and the callback counts only successful publishes.
            app.publishTopic(4, "", "放生第" + i + "回", 0, null, new SelectionListener<BaseEntity>() {
                public void onItemSelected(BaseEntity e) {
                    sent[0]++;
                }

                public void onItemChanged(int code) {
                }
            });
        }
        // Opening the list before all eleven are stored could leave the first page short of ten.
        waitUntil(() -> sent[0] == 11);
        ShanYouQuanActivity home = open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        Navigator.openPostList(home, 4, "放生");
        Activity posts = settled(openNext(home, PostListActivity.class));
        ListView list = list(posts);
        waitUntil(() -> rows(list).contains(posts.getString(R.string.load_more)));
        // Splitting on the title prefix gives one piece more than there are titles, so 10 titles
        // give 11 pieces and the minus one restores 10.
        assertEquals(10, rows(list).split("放生第").length - 1);
        scrollToEnd(list);
        waitUntil(() -> rows(list).split("放生第").length - 1 == 11);
        // The second page brought back a single post, fewer than ten, so the footer switches to
        // the full text.
        assertTrue(rows(list).contains(posts.getString(R.string.load_full)));

        // the home feed's second page of posts is added to its first
        ListView feed = list(home, oms.mmc.xiuxingzhe.fragment.HomeFeedFragment.class);
        waitUntil(() -> feedPosts(feed) == 10);
        scrollToEnd(feed);
        // Only growth past the first page's ten is required, not an exact total.
        waitUntil(() -> feedPosts(feed) > 10);
    }

    /**
     * Counts adapter items that are HomeItem with type 1, and returns 0 while the adapter is still
     * null, because the loop condition checks it.
     */
    private static int feedPosts(ListView feed) {
        int posts = 0;
        for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            posts += item instanceof oms.mmc.xiuxingzhe.bean.HomeItem && ((oms.mmc.xiuxingzhe.bean.HomeItem) item).getType() == 1 ? 1 : 0;
        }
        return posts;
    }

    @Test
    public void forbiddenWordsAreRefusedWith10065() throws Exception {
        Activity home = open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        Navigator.openPostList(home, 1, "禅修");
        Activity posts = openNext(home, PostListActivity.class);
        posts.findViewById(R.id.xiuxing_favorite_right_btn).performClick();
        PostPubActivity pub = openNext(posts, PostPubActivity.class);
        ((EditText) pub.findViewById(R.id.xiuxing_post_publish_content)).setText("一起去赌博");
        pub.findViewById(R.id.xiuxing_post_pub_right_btn).performClick();
        waitUntil(() -> pub.getString(R.string.xiuxing_special_word_error).equals(ShadowToast.getTextOfLatestToast()));
        // A refused post leaves the publish screen open.
        assertFalse(pub.isFinishing());
    }

    @Test
    public void expiredTokenLogsOutAndOpensLogin() throws Exception {
        // the server no longer knows the saved token
        UserManager.getInstance().saveLoginInfo(me.getUserName(), null, "expired" + me.getToken());
        // The error toast shows only when the app counts as in front, so a running task is faked
        // first.
        foreground(MyFavoriteActivity.class);
        open(MyFavoriteActivity.class, new Intent(app, MyFavoriteActivity.class));
        waitUntil(() -> !UserManager.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.xiuxing_user_accesstoken_timeout), ShadowToast.getTextOfLatestToast());
        // Logout must also start LoginActivity, read from the intents the application started.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
