/*
 * Robolectric tests that drive the health feature through its screens against the test server
 * started before each test. Most tests log in a user, build each next activity from the intent the
 * previous one started, and poll with AppTestSupport.waitUntil until the server's replies reach
 * the views. Whether the main page first leads to the quiz guide depends on the health_config
 * preference "health_chan_test_config_" plus the user name. The quiz test sets that flag through
 * the quiz, and the next two tests set it by hand to go straight to the health pages. Result codes
 * are handed back down the activity stack by hand with receiveResult.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.fragment.HealthChanFragment;
import oms.mmc.xiuxingzhe.fragment.HealthCountFragment;
import oms.mmc.xiuxingzhe.zuochan.PracticeZuoChanTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Health: the 20-question test, today's score, mood and good deed, the week count, lessons and badges. */
@RunWith(RobolectricTestRunner.class)
public class PracticeHealthTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test talks to the test server whose scores, records and
        // badges the assertions below expect.
        AppTestSupport.server();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView inside root, or the cast or
     * the null lookup fails.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens a row of choices with its toggle and checks that the turned toggle covers none of their words. */
    static void openLeavesWordsClear(View chanView, int toggleId, int choicesId) {
        // The toggle moves when its row opens, so its position is read only after the click has
        // been processed.
        View toggle = chanView.findViewById(toggleId);
        toggle.performClick();
        // Advancing the main looper's clock by two seconds lets the work and animation posted by
        // the click run to their end before any bounds are measured.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Layout bounds stay where layout put them when a view is translated, so the covered area
        // is shifted by the translation; for example, left 100 with translationX -40 covers from
        // 60.
        android.graphics.Rect covered = new android.graphics.Rect(toggle.getLeft(), toggle.getTop(), toggle.getRight(), toggle.getBottom());
        covered.offset((int) toggle.getTranslationX(), (int) toggle.getTranslationY());
        ViewGroup choices = (ViewGroup) chanView.findViewById(choicesId);
        // Requiring at least four choices keeps the loop from passing with nothing checked when
        // the row is empty or not yet filled.
        assertTrue(choices.getChildCount() >= 4);
        for (int i = 0; i < choices.getChildCount(); i++) {
            // Child 1 of each choice is taken as its word label, so every choice must be a
            // ViewGroup with at least two children.
            View word = ((ViewGroup) choices.getChildAt(i)).getChildAt(1);
            android.graphics.Rect shown = new android.graphics.Rect();
            // The drawing rect is in the word's own coordinates; mapping it into the toggle's
            // parent puts it in the same space as the covered rect before the overlap test.
            word.getDrawingRect(shown);
            ((ViewGroup) toggle.getParent()).offsetDescendantRectToMyCoords(word, shown);
            assertFalse(((TextView) word).getText() + " under " + covered, android.graphics.Rect.intersects(covered, shown));
        }
    }

    @Test
    public void twentyAnswersShowTheServersScoreAndOpenTheHealthPages() throws Exception {
        // The returned user's name builds the preference key checked at the end.
        UserInfo user = AppTestSupport.login("13900000702");
        // The tile's intent is checked to target the health main page, since a logged-in user
        // opens the page and a logged-out one does not, as the last test shows.
        Intent open = PracticeZuoChanTest.tapMineTile(0, 5);
        assertEquals(HealthMainActivity.class.getName(), open.getComponent().getClassName());
        HealthMainActivity main = Robolectric.buildActivity(HealthMainActivity.class, open).setup().get();
        // The first visit for this user starts with the test's guide.
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once and kept for the later receiveResult calls.
        HealthQuestionGuideActivity guide = Robolectric.buildActivity(HealthQuestionGuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.xiuxing_health_question_guide_start_btn).performClick();
        Intent quizIntent = shadowOf(guide).getNextStartedActivity();
        HealthQuestionActivity quiz = Robolectric.buildActivity(HealthQuestionActivity.class, quizIntent).setup().get();
        ViewFlipper flipper = (ViewFlipper) quiz.findViewById(R.id.xiuxing_health_question_viewflipper);
        // The progress label is checked before each answer, so it must read 1/20 through 20/20 in
        // order; the question answered is always the flipper's last child.
        for (int i = 1; i <= 20; i++) {
            assertEquals(i + "/20", text(quiz.getWindow().getDecorView(), R.id.xiuxing_health_question_progress));
            // The item view passed to performItemClick comes from the adapter, and position 1
            // selects the second option.
            GridView grid = (GridView) flipper.getChildAt(flipper.getChildCount() - 1).findViewById(R.id.xiuxing_question_gridview);
            // Option B of every question.
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        }
        // Scoring goes through the server, so the result page is started only after its reply
        // arrives.
        AppTestSupport.waitUntil(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        // The score extra 75 is three quarters of 100, matching three of four points on each of
        // the twenty answers.
        Intent resultIntent = shadowOf(quiz).getNextStartedActivity();
        // The server scores B answers at 3 of 4 points each.
        assertEquals(75, resultIntent.getIntExtra("health_score", 0));
        HealthQuestionResultActivity result = Robolectric.buildActivity(HealthQuestionResultActivity.class, resultIntent).setup().get();
        // 75 is above 72, so it falls in the first band that scoreBands checks.
        assertEquals("75", text(result.getWindow().getDecorView(), R.id.xiuxing_health_question_score));
        assertEquals(result.getString(R.string.xiuxing_health_question_result_1_title),
                text(result.getWindow().getDecorView(), R.id.xiuxing_health_question_result_title));

        // "Start practice" passes 802 up the chain, and the health pages open.
        result.findViewById(R.id.xiuxing_health_question_result_start).performClick();
        // Each screen in the chain must finish with 802 for the next one down to do the same;
        // resultIntent is the intent the quiz used to open the result page.
        assertEquals(802, shadowOf(result).getResultCode());
        shadowOf(quiz).receiveResult(resultIntent, 802, shadowOf(result).getResultIntent());
        assertEquals(802, shadowOf(quiz).getResultCode());
        shadowOf(guide).receiveResult(quizIntent, 802, null);
        assertEquals(802, shadowOf(guide).getResultCode());
        shadowOf(main).receiveResult(guideIntent, 802, null);
        // Once main receives 802 its pager holds the two health pages.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.xiuxing_health_main_viewpager)).getAdapter().getCount());
        // The flag is stored under this user's name, so another user still gets the guide.
        assertTrue(main.getSharedPreferences("health_config", 0).getBoolean("health_chan_test_config_" + user.getUserName(), false));
    }

    @Test
    public void todaysScoreMoodAndGoodDeedReachTheServerAndTheWeekCount() throws Exception {
        // A new user for each test keeps scores and counts from other tests out of this one.
        UserInfo user = AppTestSupport.login("13900000703");
        AppContext app = AppContext.getInstance();
        // Setting the flag before the activity is built makes the main page open on its pages
        // without the quiz.
        app.getSharedPreferences("health_config", 0).edit().putBoolean("health_chan_test_config_" + user.getUserName(), true).commit();
        ActivityController<HealthMainActivity> ctl = Robolectric.buildActivity(HealthMainActivity.class).setup();
        HealthMainActivity main = ctl.get();
        HealthChanFragment chan = null;
        HealthCountFragment count = null;
        // Both fragments are found by type; a later match replaces an earlier one, and a missing
        // one stays null and fails when its view is read.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            chan = f instanceof HealthChanFragment ? (HealthChanFragment) f : chan;
            count = f instanceof HealthCountFragment ? (HealthCountFragment) f : count;
        }
        final View chanView = chan.getView(), countView = count.getView();
        // A new user starts at 0, and the wait ensures that value came from the server before the
        // mood changes it.
        AppTestSupport.waitUntil(() -> "0".equals(text(chanView, R.id.xiuxing_health_chan_score)));

        // Mood 3 adds 18 points on the server, a good deed 8 more.
        openLeavesWordsClear(chanView, R.id.xiuxing_health_chan_mood_icon, R.id.xiuxing_health_chan_mood_child_layout);
        // Picking mood 3 moves the score from 0 to 18.
        chanView.findViewById(R.id.xiuxing_health_mood_3).performClick();
        AppTestSupport.waitUntil(() -> "18".equals(text(chanView, R.id.xiuxing_health_chan_score)));
        // The charity row opens only after the mood row, and both must leave their words visible.
        openLeavesWordsClear(chanView, R.id.xiuxing_health_chan_charity_icon, R.id.xiuxing_health_chan_charity_child_layout);
        chanView.findViewById(R.id.xiuxing_health_charity_2).performClick();
        // 18 plus the deed's 8 gives 26.
        AppTestSupport.waitUntil(() -> "26".equals(text(chanView, R.id.xiuxing_health_chan_score)));
        // The week count page reads the same server data, so its charity title must show one deed.
        AppTestSupport.waitUntil(() -> String.format(main.getString(R.string.xiuxing_health_count_charity), 1)
                .equals(text(countView, R.id.xiuxing_health_count_charity_title)));
        // 关爱他人 shows as itself: today's icon and the week's last day.
        assertEquals(R.drawable.xiuxing_health_charity_2_pre,
                shadowOf(chanView.findViewById(R.id.xiuxing_health_chan_charity_mini).getBackground()).getCreatedFromResId());
        // child7 is the last of seven day slots, holding today's deed picture as its first child.
        ImageView deed = (ImageView) ((ViewGroup) countView.findViewById(R.id.xiuxing_health_count_charity_child7_content)).getChildAt(0);
        assertEquals(R.drawable.xiuxing_health_count_charity_xin_2, shadowOf(deed.getDrawable()).getCreatedFromResId());
        // One mood a day: the picker refuses a second one.
        chanView.findViewById(R.id.xiuxing_health_chan_mood_icon).performClick();
        // The mood toggle shows a toast rather than the picker once today's mood is set.
        assertEquals(main.getString(R.string.xiuxing_health_mood_tip), ShadowToast.getTextOfLatestToast());

        // The ring opens the score page from elsewhere: back shown, start hidden.
        chanView.findViewById(R.id.xiuxing_health_chan_circle).performClick();
        // The intent comes from tapping the ring, not from the quiz.
        Intent scoreIntent = shadowOf(main).getNextStartedActivity();
        // The source extra is 2 for the ring, and the result page switches its buttons on it.
        assertEquals(2, scoreIntent.getIntExtra("health_score_source", 0));
        HealthQuestionResultActivity score = Robolectric.buildActivity(HealthQuestionResultActivity.class, scoreIntent).setup().get();
        assertEquals(View.VISIBLE, score.findViewById(R.id.xixuing_health_question_result_back).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.xiuxing_health_question_result_start).getVisibility());

        // A 10-minute sitting shows in today's lessons; after sittings on the six days before, it lights 禅坐初心, not 礼佛初心.
        server.Server.sat("13900000703", 600, 1, 2, 3, 4, 5, 6);
        // A one-slot array lets the anonymous listener set a flag that the waiting lambda can
        // read.
        final boolean[] sat = new boolean[1];
        // 600 seconds is ten minutes, which the lessons page shows as 10; only onItemSelected ends
        // the wait.
        app.addMerit(app, "sit", 600, new callback.SelectionListener<oms.mmc.xiuxingzhe.bean.MeritAction>() {
            @Override
            public void onItemSelected(oms.mmc.xiuxingzhe.bean.MeritAction action) {
                sat[0] = true;
            }

            @Override
            public void onItemChanged(int code) {
            }
        });
        AppTestSupport.waitUntil(() -> sat[0]);
        chanView.findViewById(R.id.xiuxing_health_chan_lesson_layout).performClick();
        TodayLessonsActivity lessons = Robolectric.buildActivity(TodayLessonsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lessons load from the server, so the minutes are polled rather than read once.
        AppTestSupport.waitUntil(() -> "10".equals(text(lessons.getWindow().getDecorView(), R.id.xiuxing_today_lesson_zuochan_content)));
        // The sitting row leads to the sitting main page.
        lessons.findViewById(R.id.xiuxing_today_lesson_zuochan_layout).performClick();
        assertEquals(oms.mmc.xiuxingzhe.zuochan.ZuoChanMainActivity.class.getName(),
                shadowOf(lessons).getNextStartedActivity().getComponent().getClassName());

        // The badge icon sits on the count page and opens the shop.
        countView.findViewById(R.id.xiuxing_health_count_badge_icon).performClick();
        BadgeShopActivity shop = Robolectric.buildActivity(BadgeShopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ImageView b1 = (ImageView) shop.findViewById(R.id.xiuxing_health_badge_icon_b1);
        // Badge b1 ends up with its lit icon once the shop has the server's badges; the wait polls
        // until that resource is set.
        AppTestSupport.waitUntil(() -> b1.getDrawable() != null && shadowOf(b1.getDrawable()).getCreatedFromResId() == R.drawable.xiuxing_health_badge_b1_icon);
        // a1 keeps its unlit icon, so only the sitting badge was earned.
        assertEquals(R.drawable.xiuxing_health_badge_a1_not_icon,
                shadowOf(((ImageView) shop.findViewById(R.id.xiuxing_health_badge_icon_a1)).getDrawable()).getCreatedFromResId());
        b1.performClick();
        // Clicking b1 starts the detail page, which shows b1's name.
        BadgeDetailActivity detail = Robolectric.buildActivity(BadgeDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        assertEquals(detail.getString(R.string.xiuxing_health_badge_b1), text(detail.getWindow().getDecorView(), R.id.xiuxing_health_badge_detail_name));
    }

    /** The count page's lesson texts open on today, in the seconds their text names. */
    @Test
    public void lessonTextsShowTodayInSeconds() throws Exception {
        UserInfo user = AppTestSupport.login("13900000712");
        // The flag is set before the sitting and the page, so the count page shows at once.
        AppContext.getInstance().getSharedPreferences("health_config", 0).edit().putBoolean("health_chan_test_config_" + user.getUserName(), true).commit();
        // 900 seconds must show as 900秒 on the count page, while the lessons page above shows
        // minutes.
        PracticeLifoTest.sit(900);
        HealthMainActivity main = Robolectric.buildActivity(HealthMainActivity.class).setup().get();
        // The count fragment's view is inside main's window, so its text is found from the decor
        // view.
        AppTestSupport.waitUntil(() -> "900秒".equals(text(main.getWindow().getDecorView(), R.id.xiuxing_health_count_lessons_zuochan)));
    }

    /** The result page's four bands: above 72, 63 and up, 53 and up, below 53. */
    @Test
    public void scoreBands() throws Exception {
        // Each pair is a score and the title it must get, taken on both sides of each edge: 73 and
        // 72, 63 and 62, 53 and 52.
        int[][] bands = {{73, R.string.xiuxing_health_question_result_1_title}, {72, R.string.xiuxing_health_question_result_2_title},
                {63, R.string.xiuxing_health_question_result_2_title}, {62, R.string.xiuxing_health_question_result_3_title},
                {53, R.string.xiuxing_health_question_result_3_title}, {52, R.string.xiuxing_health_question_result_4_title}};
        for (int[] band : bands) {
            // Only the score is passed, so the title comes from the score alone.
            Intent intent = new Intent(AppContext.getInstance(), HealthQuestionResultActivity.class).putExtra("health_score", band[0]);
            HealthQuestionResultActivity page = Robolectric.buildActivity(HealthQuestionResultActivity.class, intent).setup().get();
            assertEquals("score " + band[0], page.getString(band[1]),
                    text(page.getWindow().getDecorView(), R.id.xiuxing_health_question_result_title));
        }
    }

    @Test
    public void healthTileAsksForLoginFirst() throws Exception {
        // The check needs no one logged in, so this test never calls login.
        assertFalse(UserManager.getInstance().isLoggedIn());
        Intent open = PracticeZuoChanTest.tapMineTile(0, 5);
        // The tile starts some other screen and shows the login toast instead of the health page.
        assertNotEquals(HealthMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AppContext.getInstance().getString(R.string.xiuxing_login_show_ext), ShadowToast.getTextOfLatestToast());
    }
}
