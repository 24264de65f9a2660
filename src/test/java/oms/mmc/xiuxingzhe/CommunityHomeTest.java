/*
 * Robolectric tests that drive the community home screen as a freshly logged-in user. Each test
 * starts from the home activity opened in setUp and uses waitUntil to wait for asynchronous list
 * loads. It then taps rows or buttons and compares the class of the next started activity, as
 * recorded by the Robolectric shadow, with the screen it expects. The tests cover feed rows,
 * following a circle from the circles tab, the campaign and circle love entries, and the mine menu
 * rows.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.HomeItem;
import oms.mmc.xiuxingzhe.fragment.HomeFeedFragment;

import static oms.mmc.xiuxingzhe.AppTestSupport.waitUntil;
import static oms.mmc.xiuxingzhe.CommunityViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The community home: its feed and circles tabs, the circle love page and the mine menu. */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {

    /**
     * Home activity rebuilt before every test, so no test sees another's taps or started intents.
     */
    private FragmentActivity home;

    @Before
    public void setUp() throws Exception {
        // Logging in must come first so the home screen loads its data for this user.
        AppTestSupport.login(phone());
        home = open(ShanYouQuanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShanYouQuanActivity.class));
    }

    @Test
    public void feedRowsOpenTheirPostCampaignAndCircle() throws Exception {
        ListView feed = list(home, HomeFeedFragment.class);
        // Waits for more than four rows so the loop can meet several item types; the loop reads
        // the count again, so rows that arrive later are also scanned.
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 4);
        // Indexed by HomeItem.getType(): a type 3 row, for example, must start PostListActivity.
        Class<?>[] opens = {null, PostDetailActivity.class, null, PostListActivity.class, CampaignDetailActivity.class};
        // Makes sure only the first row of each type is tapped, so each type is checked once.
        boolean[] seen = new boolean[5];
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof HomeItem && ((HomeItem) item).getType() != 2 && !seen[((HomeItem) item).getType()]) {
                seen[((HomeItem) item).getType()] = true;
                tapRow(feed, i);
                // getNextStartedActivity removes the intent it returns, so the next tap's check
                // reads only that tap's intent.
                Intent next = shadowOf(home).getNextStartedActivity();
                assertEquals(opens[((HomeItem) item).getType()].getName(), next.getComponent().getClassName());
            }
        }
        // The feed must have held at least one row of each of types 1, 3 and 4, or the test fails
        // even if every tap matched.
        assertTrue(seen[1] && seen[3] && seen[4]);
    }

    @Test
    public void circlesTabOpensACircleAndFollowsIt() throws Exception {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitUntil(() -> home.findViewById(R.id.xiuxing_shequ_circle_list) != null);
        ListView circles = (ListView) home.findViewById(R.id.xiuxing_shequ_circle_list);
        // The tap below comes only after the list shows the circle's name, so position 3 is a
        // loaded row.
        waitUntil(() -> circles.getAdapter() != null && rows(circles).contains("放生"));
        circles.performItemClick(null, 3, 3);
        PostListActivity posts = settled(openNext(home, PostListActivity.class));
        View header = posts.findViewById(R.id.xiuxing_post_head_join_count);
        waitUntil(() -> texts(posts.findViewById(R.id.xiuxing_post_head_title)).contains("放生"));
        // The header text ends in "|", which is stripped before parsing; for example "12|" gives
        // 12, and the wait below then expects "13|".
        int followers = Integer.parseInt(texts(header).replace("|", ""));
        posts.findViewById(R.id.xiuxing_post_head_favorite_btn).performClick();
        waitUntil(() -> texts(header).equals((followers + 1) + "|"));
        // Follow success is also confirmed by the latest toast's text.
        assertEquals(posts.getString(R.string.xiuxing_follower_successed), ShadowToast.getTextOfLatestToast());

        // the circles tab's entries: campaigns and "which circle would you like"
        home.findViewById(R.id.xiuxing_shequ_circle_fragment_campaign_text).performClick();
        // The campaign entry starts the campaign list from the home activity.
        assertEquals(CampaignListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.xiuxing_shequ_circle_fragment_add_sub).performClick();
        CircleLoveActivity love = openNext(home, CircleLoveActivity.class);
        ((EditText) love.findViewById(R.id.xiuxing_circle_love_layout_edit)).setText("禅茶");
        love.findViewById(R.id.xiuxing_circle_love_layout_btn).performClick();
        // Sent: the tip shows, then its animation's property name and values, emptied in the code
        // (hidden strings), stop the job there.
        try {
            // This condition never holds, so the test passes only if an
            // ArrayIndexOutOfBoundsException escapes while waiting; reaching fail means none did.
            waitUntil(() -> false);
            fail("the tip's animation has no values to run");
        } catch (ArrayIndexOutOfBoundsException hidden) {
            // The tip must already be visible by the time the exception stops the wait.
            assertEquals(View.VISIBLE, love.findViewById(R.id.xiuxing_circle_love_layout_tip).getVisibility());
        }
    }

    @Test
    public void mineMenuRowsOpenTheirScreensOnATap() {
        home.findViewById(R.id.xiuxing_shequ_main_fragment_avator).performClick();
        Activity mine = openNext(home, ShanYouQuanMineActivity.class);
        // Parallel to opens: row i must start opens[i], so a new row needs its class at the same
        // index.
        int[] rows = {R.id.xiuxing_drawer_menu_home, R.id.xiuxing_drawer_menu_msg_layout, R.id.xiuxing_drawer_menu_favorite,
                R.id.xiuxing_drawer_menu_campaign, R.id.xiuxing_drawer_menu_jilu, R.id.xiuxing_drawer_menu_feedback,
                R.id.xiuxing_drawer_menu_setting, R.id.xiuxing_drawer_menu_magic_indent};
        Class<?>[] opens = {MyUserCenterActivity.class, MyMessageActivity.class, MyFavoriteActivity.class, MyCampaignListActivity.class,
                JiLuActivity.class, FeedbackActivity.class, SettingActivity.class, MagicIndentGuideActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tapMenu(mine.findViewById(rows[i]));
            // Each menu tap is checked at once, before the next row is tapped.
            assertEquals(opens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
