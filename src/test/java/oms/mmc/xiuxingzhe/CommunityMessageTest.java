/*
 * End-to-end test of the unread badge and the mine menu's message lists. One user publishes a
 * post, a second user praises it and replies, and the author logs back in. The author then sees a
 * badge of two on the home screen, a praise row in the messages list and the reply in the replies
 * list, and each opens the post detail. AppTestSupport.login switches the current user for the
 * application's calls, so the order of logins decides who acts. Each asynchronous call reports
 * through a SelectionListener that sets a one-element flag, and waitUntil polls that flag.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callback.SelectionListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.fragment.MessageListFragment;
import oms.mmc.xiuxingzhe.fragment.ReplyListFragment;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

import static oms.mmc.xiuxingzhe.AppTestSupport.waitUntil;
import static oms.mmc.xiuxingzhe.CommunityViews.*;
import static org.junit.Assert.*;

/** The unread badge on the community home, and the messages and replies lists of the mine menu. */
@RunWith(RobolectricTestRunner.class)
public class CommunityMessageTest {

    /** Calls as the other user's post screen makes them; done when the answer arrives. */
    private static <T> SelectionListener<T> done(boolean[] flag) {
        // The flag is a one-element array so the anonymous listener can write to it and the test's
        // lambda can read it.
        return new SelectionListener<T>() {
            public void onItemSelected(T t) {
                flag[0] = true;
            }

            public void onItemChanged(int code) {
                // Any status reported instead of a result fails the test at once.
                fail("status " + code);
            }
        };
    }

    @Test
    public void praiseAndCommentShowAsBadgeMessageAndReply() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        String phone = phone();
        String author = AppTestSupport.login(phone).getUserName();
        // nanoTime % 100000 adds up to five digits, so later contains checks match this run's
        // post: a nanoTime ending in 12345 gives "晨钟暮鼓12345".
        String text = "晨钟暮鼓" + System.nanoTime() % 100000;
        boolean[] ok = new boolean[1];
        app.publishTopic(1, "", text, 0, null, done(ok));
        waitUntil(() -> ok[0]);
        // The first entry of a one-item page of the author's posts is taken as the post just
        // published.
        Post post = app.getPostList(0, author, 0, 1, true).getList().get(0);

        // another user praises and comments on it
        AppTestSupport.login(phone());
        boolean[] liked = new boolean[1], replied = new boolean[1];
        app.likeTopic(app, post.getId(), 1, done(liked));
        app.replyTopic(post.getId(), 0, "善哉善哉", done(replied));
        // Both requests are in flight together; the test goes on only when both have answered.
        waitUntil(() -> liked[0] && replied[0]);

        // Switching back to the author before opening home makes the badge count the author's
        // unread items.
        AppTestSupport.login(phone);
        PreferenceStore.setMessagePraise(app, true); // as Loading's first run sets them
        PreferenceStore.setMessageReply(app, true);
        Activity home = open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        TextView badge = (TextView) home.findViewById(R.id.xiuxing_shequ_main_fragment_avator_new);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // the praise and the reply
        assertEquals("2", badge.getText().toString());

        home.findViewById(R.id.xiuxing_shequ_main_fragment_my).performClick();
        Activity mine = openNext(home, ShanYouQuanMineActivity.class);
        tapMenu(mine.findViewById(R.id.xiuxing_drawer_menu_msg_layout));
        FragmentActivity messages = openNext(mine, MyMessageActivity.class);
        ListView msgs = list(messages, MessageListFragment.class);
        waitUntil(() -> rows(msgs).contains("赞了你"));
        String[] rows = rows(msgs).split("\n");
        // Every row that shows a praise is tapped; openNext below takes the next started detail
        // screen.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains("赞了你")) {
                tapRow(msgs, i);
            }
        }
        Activity praised = openNext(messages, PostDetailActivity.class);
        waitUntil(() -> texts(praised.findViewById(R.id.xiuxing_post_detail_content)).contains(text));

        // The replies list is a second fragment of the same messages activity.
        ListView replies = list(messages, ReplyListFragment.class);
        waitUntil(() -> rows(replies).contains("善哉善哉"));
        tapRow(replies, 0);
        Activity commented = openNext(messages, PostDetailActivity.class);
        // The detail opened from the reply must list the reply among its comments.
        waitUntil(() -> rows(list(commented)).contains("善哉善哉"));
    }
}
