/*
 * Tests for posts: publishing with a circle and a picture, keeping a draft, and the detail
 * screen's praise, comments, favourite, share, report and close. setUp logs in a fresh user, so
 * every post and action belongs to that user. The publish helper creates a post through the
 * application's server call and waits for its answer. openFromCircle opens circle 1's post list
 * from a home screen, taps that post and waits until the detail has finished its own load. Many
 * checks wait on list rows, button texts or the latest toast, because each action answers
 * asynchronously.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;

import static oms.mmc.xiuxingzhe.AppTestSupport.waitUntil;
import static oms.mmc.xiuxingzhe.CommunityViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Posts: writing one, the circle's list, and the detail screen's actions. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostTest {

    /**
     * Application object cast to the app's context class, used for direct server calls and for
     * intents.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // Logging in here lets every test publish and act as a new user.
        AppTestSupport.login(phone());
    }

    /** Publishes a post in circle 1 as another screen would have, and returns its text. */
    private String publish(String text) throws Exception {
        // One-element array so the listener can set it and the waiting lambda can read it.
        final boolean[] done = new boolean[1];
        // Always publishes into circle 1; any status code instead of a result fails the test.
        app.publishTopic(1, "", text, 0, null, new callback.SelectionListener<oms.mmc.xiuxingzhe.bean.BaseEntity>() {
            @Override
            public void onItemSelected(oms.mmc.xiuxingzhe.bean.BaseEntity e) {
                done[0] = true;
            }

            @Override
            public void onItemChanged(int code) {
                fail("publish " + code);
            }
        });
        waitUntil(() -> done[0]);
        return text;
    }

    /** Opens circle 1's posts as the post rows do, and taps the row showing text. */
    private PostDetailActivity openFromCircle(String text) throws Exception {
        Activity home = open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        // Opens circle 1 with its name, as a post row would.
        Navigator.openPostList(home, 1, "禅修");
        PostListActivity posts = openNext(home, PostListActivity.class);
        ListView list = list(posts);
        waitUntil(() -> rows(list).contains(text));
        String[] rows = rows(list).split("\n");
        // Every matching row is tapped; the detail taken below is the next started one.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                tapRow(list, i);
            }
        }
        PostDetailActivity detail = settled(openNext(posts, PostDetailActivity.class));
        // the detail's own load counts the view; once it shows, no older answer can undo a later action
        String read = String.format(detail.getString(R.string.xiuxing_post_readcount), 1);
        waitUntil(() -> read.equals(((android.widget.TextView) detail.findViewById(R.id.xiuxing_post_detail_readcount)).getText().toString()));
        return detail;
    }

    /**
     * Fills the comment dialog's input and presses its send button.
     */
    private static void comment(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.community_comment_input)).setText(text);
        dialog.findViewById(R.id.community_comment_send).performClick();
    }

    @Test
    public void publishWithImageAndCircleShowsInTheCirclesList() throws Exception {
        Activity home = open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        home.findViewById(R.id.xiuxing_shequ_main_fragment_pub).performClick();
        PostPubActivity pub = openNext(home, PostPubActivity.class);

        pub.findViewById(R.id.xiuxing_post_pub_circle_btn).performClick();
        // peek leaves the intent queued for openNext, and the kept copy is the request handed back
        // with the result.
        Intent toCircles = shadowOf(pub).peekNextStartedActivityForResult().intent;
        PostPubCircleActivity circles = openNext(pub, PostPubCircleActivity.class);
        ListView circleList = (ListView) circles.findViewById(R.id.xiuxing_post_pub_circle_listview);
        // Waits until exactly four circles are listed before tapping one.
        waitUntil(() -> circleList.getAdapter() != null && circleList.getAdapter().getCount() == 4);
        assertTrue(rows(circleList).contains("读经"));
        tapRow(circleList, 2);
        // Hands the chosen circle back to the editor as if the chooser had returned.
        shadowOf(pub).receiveResult(toCircles, shadowOf(circles).getResultCode(), shadowOf(circles).getResultIntent());
        assertEquals("读经", ((android.widget.TextView) pub.findViewById(R.id.xiuxing_post_pub_circle_text)).getText().toString());

        // the add cell asks camera or gallery; one picture confirmed in the album's preview is added once
        GridView grid = (GridView) pub.findViewById(R.id.xiuxing_post_publish_gridview);
        // Position 0 of the picture grid is the cell that asks where to take a picture from.
        grid.performItemClick(null, 0, 0);
        // Picks the second entry of that choice.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        File picture = new File(pub.getCacheDir(), "lotus.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40×40 PNG to the cache directory so the preview has a file to confirm.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AccountGalleryTest.confirmInPreview(pub, picture);
        // Two grid cells after one picture is confirmed.
        assertEquals(2, grid.getAdapter().getCount());

        String text = "读经有感" + System.nanoTime();
        ((EditText) pub.findViewById(R.id.xiuxing_post_publish_content)).setText(text);
        pub.findViewById(R.id.xiuxing_post_pub_right_btn).performClick();
        // The editor finishes once the server accepts the post.
        waitUntil(pub::isFinishing);
        assertEquals(pub.getString(R.string.xiuxing_submit_successed), ShadowToast.getTextOfLatestToast());

        // Opens the list of the circle chosen above by its id and name.
        Navigator.openPostList(home, 3, "读经");
        PostListActivity posts = openNext(home, PostListActivity.class);
        waitUntil(() -> rows(list(posts)).contains(text));
        Post shown = null;
        for (int i = 0; i < list(posts).getAdapter().getCount(); i++) {
            Object item = list(posts).getAdapter().getItem(i);
            // An exact body match picks this post even if another row's text contains it.
            if (item instanceof Post && text.equals(((Post) item).getBody())) {
                shown = (Post) item;
            }
        }
        // The published post carries exactly the one picture.
        assertEquals(1, shown.getImagesUrl().size());

        // the detail shows the picture; a tap opens the gallery
        String[] rows = rows(list(posts)).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                tapRow(list(posts), i);
            }
        }
        PostDetailActivity detail = settled(openNext(posts, PostDetailActivity.class));
        android.view.ViewGroup images = (android.view.ViewGroup) detail.findViewById(R.id.xiuxing_post_detail_image_layout);
        // One picture view in the detail, matching the one image URL.
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsentPostIsKeptAsDraft() throws Exception {
        Activity home = open(ShanYouQuanActivity.class, new Intent(app, ShanYouQuanActivity.class));
        home.findViewById(R.id.xiuxing_shequ_main_fragment_pub).performClick();
        // The intent is kept so the same editor can be opened again below.
        Intent intent = shadowOf(home).getNextStartedActivity();
        PostPubActivity pub = open(PostPubActivity.class, intent);
        ((EditText) pub.findViewById(R.id.xiuxing_post_publish_content)).setText("未完的草稿");
        pub.findViewById(R.id.xiuxing_app_title_back_btn).performClick();
        // Confirming the leave dialog closes the editor; the reopened editor below shows the text
        // kept as a draft.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(pub::isFinishing);

        PostPubActivity again = open(PostPubActivity.class, intent);
        assertEquals("未完的草稿", ((EditText) again.findViewById(R.id.xiuxing_post_publish_content)).getText().toString());
        // content but no circle: the circle tip, nothing sent
        again.findViewById(R.id.xiuxing_post_pub_right_btn).performClick();
        assertEquals(again.getString(R.string.xiuxing_circle_select_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praiseMovesTheCountAndListsThePraiser() throws Exception {
        String text = publish("随喜赞叹" + System.nanoTime());
        PostDetailActivity detail = openFromCircle(text);
        android.widget.Button praise = (android.widget.Button) detail.findViewById(R.id.post_detail_prasite);
        waitUntil(() -> detail.findViewById(R.id.xiuxing_post_detail_content) != null);
        // With no praises the button shows its label, not a number.
        assertEquals(detail.getString(R.string.xiuxing_praise), praise.getText().toString());
        praise.performClick();
        // The count changes on the click itself, before the server answers.
        assertEquals("1", praise.getText().toString());
        waitUntil(() -> detail.findViewById(R.id.xiuxing_post_item_praise_layout).getVisibility() == android.view.View.VISIBLE);
        String me = oms.mmc.xiuxingzhe.core.UserManager.getInstance().getUserInfo().getNickName();
        assertTrue(texts(detail.findViewById(R.id.xiuxing_post_item_praise_layout)).contains(me));

        detail.findViewById(R.id.xiuxing_post_item_praise_layout).performClick();
        PraiseListActivity praisers = openNext(detail, PraiseListActivity.class);
        // The praiser list loads from the server and must show this user.
        waitUntil(() -> rows(list(praisers)).contains(me));

        // A second click takes the praise back; the praiser row then hides and the label returns.
        praise.performClick();
        waitUntil(() -> detail.findViewById(R.id.xiuxing_post_item_praise_layout).getVisibility() != android.view.View.VISIBLE);
        assertEquals(detail.getString(R.string.xiuxing_praise), praise.getText().toString());
    }

    @Test
    public void commentReplyAndDeleteOwnComment() throws Exception {
        String text = publish("请问如何观呼吸" + System.nanoTime());
        PostDetailActivity detail = openFromCircle(text);
        // The detail's list holds the comments.
        ListView comments = list(detail);
        detail.findViewById(R.id.post_detail_comment).performClick();
        comment(ShadowDialog.getLatestDialog(), "数息观");
        waitUntil(() -> rows(comments).contains("数息观"));
        assertEquals(detail.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        // the count comes with the post's reload, which may answer after the comment list
        waitUntil(() -> "1".equals(((android.widget.Button) detail.findViewById(R.id.post_detail_comment)).getText().toString()));

        // reply to that comment from its row
        android.view.View row = comments.getAdapter().getView(1, null, comments);
        row.findViewById(R.id.xiuxing_comment_listitem_reply).performClick();
        comment(ShadowDialog.getLatestDialog(), "一呼一吸为一息");
        waitUntil(() -> rows(comments).contains("一呼一吸为一息"));
        // The reply also counts, so the button reaches 2.
        waitUntil(() -> "2".equals(((android.widget.Button) detail.findViewById(R.id.post_detail_comment)).getText().toString()));

        // a long press opens the thread screen, which shows the reply under the comment
        longPressRow(comments, 1);
        PostReplyListActivity thread = openNext(detail, PostReplyListActivity.class);
        waitUntil(() -> rows(list(thread)).contains("一呼一吸为一息"));

        // delete the own comment, with its reply
        row = comments.getAdapter().getView(1, null, comments);
        row.findViewById(R.id.xiuxing_comment_listitem_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !rows(comments).contains("数息观"));
        // Back to the plain label, so the count of 2 dropped to 0: the reply went with its
        // comment.
        waitUntil(() -> detail.getString(R.string.xiuxing_message_notify_reply)
                .equals(((android.widget.Button) detail.findViewById(R.id.post_detail_comment)).getText().toString()));
    }

    @Test
    public void favouriteShareReportAndClose() throws Exception {
        String text = publish("放生功德" + System.nanoTime());
        PostDetailActivity detail = openFromCircle(text);
        waitUntil(() -> texts(detail.findViewById(R.id.xiuxing_post_detail_content)).contains(text));
        // The top bar's right button opens the more menu popup.
        detail.getTopBar().getRightButton().performClick();
        android.widget.PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.xiuxing_post_detail_pop_window_col).performClick();
        // The favourite is confirmed by the toast text.
        waitUntil(() -> detail.getString(R.string.xiuxing_favorite_successed).equals(ShadowToast.getTextOfLatestToast()));

        Activity mine = open(MyFavoriteActivity.class, new Intent(app, MyFavoriteActivity.class));
        waitUntil(() -> rows(list(mine)).contains(text));
        // a long press there offers to remove it
        ListView favourites = list(mine);
        // Calls the long-click listener directly with a freshly inflated view of row 0, as a long
        // press would.
        favourites.getOnItemLongClickListener().onItemLongClick(favourites, favourites.getAdapter().getView(0, null, favourites), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is confirmed by the post's text leaving the favourites list.
        waitUntil(() -> !rows(favourites).contains(text));

        // share opens the share panel (its platforms are stand-ins that report not installed)
        detail.getTopBar().getRightButton().performClick();
        more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.xiuxing_post_detail_pop_window_share).performClick();
        android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Share opens a second popup rather than reusing the more menu.
        assertNotSame(more, share);
        assertTrue(share.isShowing());

        // Report is tapped in the first more popup's content view.
        more.getContentView().findViewById(R.id.xiuxing_post_detail_pop_window_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.community_report_note)).setText("广告");
        report.findViewById(R.id.community_report_submit).performClick();
        // The report's success is read from the toast.
        waitUntil(() -> detail.getString(R.string.xiuxing_report_successed).equals(ShadowToast.getTextOfLatestToast()));

        // the author closes it
        detail.getTopBar().getRightButton().performClick();
        more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Closing the post needs a confirmation; on success the detail finishes and shows the
        // close toast.
        more.getContentView().findViewById(R.id.xiuxing_post_detail_pop_window_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        assertEquals(detail.getString(R.string.xiuxing_post_close_successed), ShadowToast.getTextOfLatestToast());
    }
}
