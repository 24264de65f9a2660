/*
 * Shows a practice summary screen in panels for daily mood icons, a score curve, a lesson bar
 * chart and charity activity, with a header holding an avatar, a nickname and a badge button. Once
 * the view exists, the fragment binds fixed groups of seven slot views and asks the app context
 * for each summary. Each SelectionListener callback stores the list it receives in a field and
 * calls the matching update method, which fills the slots by position. The lesson chart data is
 * built on an AsyncTask and applied when the task finishes. Chart taps and charity taps read the
 * stored lists by index, and the paging callbacks reload moods or charities with fromCache set to
 * true.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.utils.XLabels;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.util.Logger;
import oms.mmc.widget.graphics.SimpleAnimView;
import oms.mmc.widget.graphics.draw.DrawManager;
import oms.mmc.xiuxingzhe.BadgeShopActivity;
import oms.mmc.xiuxingzhe.bean.HealthCharity;
import oms.mmc.xiuxingzhe.bean.HealthCharityList;
import oms.mmc.xiuxingzhe.bean.HealthInfo;
import oms.mmc.xiuxingzhe.bean.HealthInfoList;
import oms.mmc.xiuxingzhe.bean.HealthLesson;
import oms.mmc.xiuxingzhe.bean.HealthLessonList;
import oms.mmc.xiuxingzhe.bean.HealthMood;
import oms.mmc.xiuxingzhe.bean.HealthMoodList;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.PagingListener;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.view.CharityPopup;
import oms.mmc.xiuxingzhe.view.ScorePointFormatter;

public class HealthCountFragment extends MessageFragment implements PagingListener {
    /**
     * Shared empty array passed to ColorTemplate.createColors as the colour list when the bar data
     * set is built, so no new array is made on each build.
     */
    public static final int[] EMPTY_INTS = {};
    /**
     * Receives the lesson summary, replaces the lessons field with its list and rebuilds the
     * chart; onItemChanged is left empty here and in the other summary callbacks.
     */
    private SelectionListener<HealthLessonList> lessonCallback = new SelectionListener<HealthLessonList>() {

        @Override
        public void onItemChanged(int index) {

        }

        @Override
        public void onItemSelected(HealthLessonList list) {
            // Returns only when the fragment is both detached and not added, so a delivery in any
            // other state goes on to touch views; a null list leaves the data already on screen in
            // place.
            if (isDetached() && !isAdded()) return;

            if (list != null) {
                lessons = list.getList();
                updateLessonChart();
            }
        }
    };

    /**
     * Receives the mood summary, stores its list in moods and refreshes the seven day slots of the
     * mood row.
     */
    private SelectionListener<HealthMoodList> moodCallback = new SelectionListener<HealthMoodList>() {
        @Override
        public void onItemChanged(int index) {

        }

        @Override
        public void onItemSelected(HealthMoodList list) {
            // Same guard as in the lesson callback: it returns only when both conditions hold.
            if (isDetached() && !isAdded()) return;

            if (list != null) {
                moods = list.getList();
                updateMoodViews();
            }
        }
    };

    /**
     * Receives the score summary, stores its list in infos and redraws the score curve and its
     * week labels.
     */
    private SelectionListener<HealthInfoList> infoCallback = new SelectionListener<HealthInfoList>() {
        @Override
        public void onItemChanged(int index) {

        }

        @Override
        public void onItemSelected(HealthInfoList list) {
            if (isDetached() && !isAdded()) return;

            if (list != null) {
                infos = list.getList();
                updateInfoViews();
            }
        }
    };

    /**
     * Handles taps on lesson bars by showing that bar's four lesson values in the text views under
     * the chart.
     */
    private com.github.mikephil.charting.interfaces.OnChartValueSelectedListener chartSelectListener = new com.github.mikephil.charting.interfaces.OnChartValueSelectedListener() {
        @Override
        public void onNothingSelected() {
            Logger.d("health-->onNothingSelected");
        }

        @Override
        public void onValueSelected(com.github.mikephil.charting.data.Entry entry, int index) {

            Logger.d("health-->Entry:" + entry.toString() + " Index:" + entry.getXIndex());
            if (lessons != null) {
                // An entry's x index equals its position in the list because buildChartData
                // creates entry i from lessons.get(i); tapping the third bar, for example, reads
                // lessons.get(2). The lookup uses the fragment's current lessons field, not the
                // list reference the chart task was given.
                HealthLesson lesson = lessons.get(entry.getXIndex());

                // One format string is applied to each of the four lesson counts in turn, in the
                // same order used by updateLessonChart.
                lessonLifoText.setText(String.format(getString(R.string.xiuxing_health_date_secode), lesson.getLiFoLesson()));
                lessonZuochanText.setText(String.format(getString(R.string.xiuxing_health_date_secode), lesson.getZuoChanLesson()));
                lessonSongkeText.setText(String.format(getString(R.string.xiuxing_health_date_secode), lesson.getSongKeLesson()));
                lessonBookText.setText(String.format(getString(R.string.xiuxing_health_date_secode), lesson.getBookShelfLesson()));
            }
        }
    };

    /**
     * Shared by the badge button and the avatar; the view id picks the action.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.xiuxing_health_count_badge_icon) {
                startActivity(new Intent(getActivity(), BadgeShopActivity.class));
                // The analytics event is sent after the badge shop has been started, with an empty
                // label.
                MobclickAgent.onEvent(getActivity(), "tab-chan", "");
            } else if (v.getId() == R.id.xiuxing_health_count_icon) {
                // The avatar gets this listener only in updateUserInfo, after its login check, so
                // this branch runs only after that check has passed.
                UserInfo info = userManager.getUserInfo();

                Navigator.openUserCenter(getActivity(), info.getUserName(), info.getNickName());
            }
        }
    };

    /**
     * Unlike the other callbacks, this one also keeps the whole list object, because
     * updateCharityViews reads the total charity count from it rather than from the items.
     */
    SelectionListener charityCallback = new SelectionListener<HealthCharityList>() {
        @Override
        public void onItemChanged(int index) {

        }

        @Override
        public void onItemSelected(HealthCharityList list) {
            if (isDetached() && !isAdded()) return;

            if (list != null) {
                charities = list.getList();
                // Stored together with charities so that the title count and the per-day items
                // come from the same delivery.
                charityList = list;
                updateCharityViews();
            }
        }
    };

    /**
     * Bar chart of up to seven lesson entries; it is configured in updateLessonChart and filled by
     * LessonChartTask.
     */
    private BarChart lessonChart;

    private ImageButton badgeIconButton;
    private ImageView userIcon;
    private TextView nicknameText;
    private TextView lessonBookText;
    private TextView lessonZuochanText;
    private TextView lessonSongkeText;
    private TextView lessonLifoText;
    /**
     * Day slots of the mood row, indexed 0 to 6 by updateMoodViews: top holds the week text,
     * center the date, and bottom the mood icon.
     */
    private TextView weekTopText1;
    private TextView weekTopText2;
    private TextView weekTopText3;
    private TextView weekTopText4;
    private TextView weekTopText5;
    private TextView weekTopText6;
    private TextView weekTopText7;

    private TextView weekCenterText1;
    private TextView weekCenterText2;
    private TextView weekCenterText3;
    private TextView weekCenterText4;
    private TextView weekCenterText5;
    private TextView weekCenterText6;
    private TextView weekCenterText7;

    private ImageView weekBottomIcon1;
    private ImageView weekBottomIcon2;
    private ImageView weekBottomIcon3;
    private ImageView weekBottomIcon4;
    private ImageView weekBottomIcon5;
    private ImageView weekBottomIcon6;
    private ImageView weekBottomIcon7;

    /**
     * Week labels under the score curve, filled by position by updateInfoViews.
     */
    private TextView scoreWeekText1;
    private TextView scoreWeekText2;
    private TextView scoreWeekText3;
    private TextView scoreWeekText4;
    private TextView scoreWeekText5;
    private TextView scoreWeekText6;
    private TextView scoreWeekText7;

    /**
     * Drawing view for the score curve; its DrawManager is reset and given new parameters on each
     * update.
     */
    private SimpleAnimView animView;

    /**
     * Charity panel: a title with the total count, plus seven day slots, each with a clickable
     * child view, a date and an icon container.
     */
    private TextView charityTitleText;
    private TextView charityDateText1;
    private TextView charityDateText2;
    private TextView charityDateText3;
    private TextView charityDateText4;
    private TextView charityDateText5;
    private TextView charityDateText6;
    private TextView charityDateText7;
    private View charityChildView1;
    private View charityChildView2;
    private View charityChildView3;
    private View charityChildView4;
    private View charityChildView5;
    private View charityChildView6;
    private View charityChildView7;
    private LinearLayout charityContainer1;
    private LinearLayout charityContainer2;
    private LinearLayout charityContainer3;
    private LinearLayout charityContainer4;
    private LinearLayout charityContainer5;
    private LinearLayout charityContainer6;
    private LinearLayout charityContainer7;
    /**
     * Set in onViewCreated before any loading starts; showCharityPopup uses it to inflate each
     * popup row.
     */
    private LayoutInflater inflater;
    /**
     * Latest lists delivered by the callbacks; each stays null until its first delivery, and the
     * update methods check for that.
     */
    private List<HealthLesson> lessons;
    private List<HealthMood> moods;
    private List<HealthInfo> infos;
    private List<HealthCharity> charities;
    private UserManager userManager;
    /**
     * Full charity result, kept for the total count shown in the panel title.
     */
    private HealthCharityList charityList;

    /**
     * Builds the fragment with no arguments bundle; all data is loaded after the view has been
     * created.
     */
    public static HealthCountFragment newInstance() {
        HealthCountFragment fragment = new HealthCountFragment();
        return fragment;
    }

    /**
     * Finds the header views in the given view, then binds each panel. Only the badge button gets
     * its click listener here; the avatar listener waits for a login check.
     */
    protected void bindViews(View view) {
        badgeIconButton = (ImageButton) view.findViewById(R.id.xiuxing_health_count_badge_icon);
        userIcon = (ImageView) view.findViewById(R.id.xiuxing_health_count_icon);
        nicknameText = (TextView) view.findViewById(R.id.xiuxing_health_count_nickname);

        badgeIconButton.setOnClickListener(headerClickListener);

        bindWeekViews();
        bindScoreViews();
        bindCharityViews();
        bindChartViews();
    }

    /**
     * Popup content container, inflated the first time it is needed and reused for every later
     * popup.
     */
    private LinearLayout charityPopLayout;

    /**
     * Rebuilds the reused popup layout with one text row for each positive count of the given
     * charity, then shows it anchored to v. For example, with loveNum 3 and every other count 0, a
     * single row is formatted from the second label and 3.
     */
    protected void showCharityPopup(View v, HealthCharity character) {
        if (charityPopLayout == null) {
            charityPopLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.xiuxing_health_charity_pop_layout, null, false);
        }

        // Clears the rows left by the previous popup, because the same layout object is reused.
        charityPopLayout.removeAllViews();

        boolean isEmpty = true;
        // Rows are added in a fixed order: work, love, food, moodest. Zero or negative counts add
        // nothing.
        if (character.getWorkNum() > 0) {
            TextView child = (TextView) inflater.inflate(R.layout.xiuxing_health_charity_pop_item_layout, null);
            child.setText(String.format(getString(R.string.xiuxing_health_charity_pop_text), getString(R.string.xiuxing_health_charity_1), character.getWorkNum()));
            charityPopLayout.addView(child);
            isEmpty = false;
        }

        if (character.getLoveNum() > 0) {
            TextView child = (TextView) inflater.inflate(R.layout.xiuxing_health_charity_pop_item_layout, null);
            child.setText(String.format(getString(R.string.xiuxing_health_charity_pop_text), getString(R.string.xiuxing_health_charity_2), character.getLoveNum()));
            charityPopLayout.addView(child);
            isEmpty = false;
        }

        if (character.getFoodNum() > 0) {
            TextView child = (TextView) inflater.inflate(R.layout.xiuxing_health_charity_pop_item_layout, null);
            child.setText(String.format(getString(R.string.xiuxing_health_charity_pop_text), getString(R.string.xiuxing_health_charity_3), character.getFoodNum()));
            charityPopLayout.addView(child);
            isEmpty = false;
        }

        if (character.getMoodestNum() > 0) {
            TextView child = (TextView) inflater.inflate(R.layout.xiuxing_health_charity_pop_item_layout, null);
            child.setText(String.format(getString(R.string.xiuxing_health_charity_pop_text), getString(R.string.xiuxing_health_charity_4), character.getMoodestNum()));
            charityPopLayout.addView(child);
            isEmpty = false;
        }

        // No popup appears when all four counts are zero or less.
        if (!isEmpty) {
            CharityPopup popup = new CharityPopup(getActivity(), getActivity().getWindow().getDecorView(), v, charityPopLayout);
            popup.show();
        }
    }

    /**
     * Does nothing unless the user manager reports a login. Otherwise it loads the avatar into the
     * icon, shows the nickname and makes the avatar clickable.
     */
    protected void updateUserInfo(UserInfo info) {
        if (!userManager.isLoggedIn()) return;
        userManager.loadUserAvatar(userIcon);
        nicknameText.setText(info.getNickName());

        userIcon.setOnClickListener(headerClickListener);
    }

    /**
     * Starts the four summary loads in the order charities, moods, infos, lessons, then fills the
     * header from the user manager's current user info.
     */
    protected void loadAll(boolean fromCache) {
        loadCharities(fromCache);
        loadMoods(fromCache);
        loadInfos(fromCache);
        loadLessons(fromCache);
        updateUserInfo(userManager.getUserInfo());
    }

    /**
     * Binds the chart and the four text views that show one lesson's values.
     */
    protected void bindChartViews() {
        lessonChart = (BarChart) findViewById(R.id.xiuxing_health_count_lesson_chart_salt);
        lessonBookText = (TextView) findViewById(R.id.xiuxing_health_count_lessons_book);
        lessonZuochanText = (TextView) findViewById(R.id.xiuxing_health_count_lessons_zuochan);
        lessonSongkeText = (TextView) findViewById(R.id.xiuxing_health_count_lessons_songke);
        lessonLifoText = (TextView) findViewById(R.id.xiuxing_health_count_lessons_lifo);
    }

    /**
     * When the fetch returns true for a non-cache request, the method calls itself once more with
     * fromCache true. That second call cannot recurse again, because its fromCache is already
     * true.
     */
    protected void loadLessons(boolean fromCache) {
        if (getAppContext().fetchLessonSummary(fromCache, lessonCallback)) {
            if (!fromCache) loadLessons(true);
        }
    }

    /**
     * Binds the top, center and bottom views of the seven mood day slots.
     */
    protected void bindWeekViews() {
        weekCenterText1 = (TextView) findViewById(R.id.xiuxing_health_count_week_center_1);
        weekCenterText2 = (TextView) findViewById(R.id.xiuxing_health_count_week_center_2);
        weekCenterText3 = (TextView) findViewById(R.id.xiuxing_health_count_week_center_3);
        weekCenterText4 = (TextView) findViewById(R.id.xiuxing_health_count_week_center_4);
        weekCenterText5 = (TextView) findViewById(R.id.xiuxing_health_count_week_center_5);
        weekCenterText6 = (TextView) findViewById(R.id.xiuxing_health_count_week_center_6);
        weekCenterText7 = (TextView) findViewById(R.id.xiuxing_health_count_week_center_7);

        weekTopText1 = (TextView) findViewById(R.id.xiuxing_health_count_week_top_1);
        weekTopText2 = (TextView) findViewById(R.id.xiuxing_health_count_week_top_2);
        weekTopText3 = (TextView) findViewById(R.id.xiuxing_health_count_week_top_3);
        weekTopText4 = (TextView) findViewById(R.id.xiuxing_health_count_week_top_4);
        weekTopText5 = (TextView) findViewById(R.id.xiuxing_health_count_week_top_5);
        weekTopText6 = (TextView) findViewById(R.id.xiuxing_health_count_week_top_6);
        weekTopText7 = (TextView) findViewById(R.id.xiuxing_health_count_week_top_7);

        weekBottomIcon1 = (ImageView) findViewById(R.id.xiuxing_health_count_week_bottom_1);
        weekBottomIcon2 = (ImageView) findViewById(R.id.xiuxing_health_count_week_bottom_2);
        weekBottomIcon3 = (ImageView) findViewById(R.id.xiuxing_health_count_week_bottom_3);
        weekBottomIcon4 = (ImageView) findViewById(R.id.xiuxing_health_count_week_bottom_4);
        weekBottomIcon5 = (ImageView) findViewById(R.id.xiuxing_health_count_week_bottom_5);
        weekBottomIcon6 = (ImageView) findViewById(R.id.xiuxing_health_count_week_bottom_6);
        weekBottomIcon7 = (ImageView) findViewById(R.id.xiuxing_health_count_week_bottom_7);
    }

    /**
     * Follows the same rule as loadLessons: a true result for a non-cache fetch triggers one more
     * fetch from cache.
     */
    protected void loadMoods(boolean fromCache) {
        if (getAppContext().fetchMoodSummary(fromCache, moodCallback)) {
            if (!fromCache) loadMoods(true);
        }
    }

    /**
     * Fills one day slot per mood by list position: date and week text first, then an icon chosen
     * from the mood code.
     */
    protected void updateMoodViews() {
        if (moods != null) {
            // The icons and text are set on views owned by the activity, so nothing is drawn once
            // the fragment has no activity.
            if (getActivity() == null) return;


            TextView weekCenterText;
            TextView weekTopText;
            ImageView weekBottomIcon;

            for (int i = 0; i < moods.size(); i++) {
                HealthMood mood = moods.get(i);

                // Cleared on every pass, so the index chain alone decides which slot each position
                // uses.
                weekCenterText = null;
                weekTopText = null;
                weekBottomIcon = null;

                if (i == 0) {
                    weekCenterText = this.weekCenterText1;
                    weekTopText = this.weekTopText1;
                    weekBottomIcon = this.weekBottomIcon1;
                } else if (i == 1) {
                    weekCenterText = this.weekCenterText2;
                    weekTopText = this.weekTopText2;
                    weekBottomIcon = this.weekBottomIcon2;
                } else if (i == 2) {
                    weekCenterText = this.weekCenterText3;
                    weekTopText = this.weekTopText3;
                    weekBottomIcon = this.weekBottomIcon3;
                } else if (i == 3) {
                    weekCenterText = this.weekCenterText4;
                    weekTopText = this.weekTopText4;
                    weekBottomIcon = this.weekBottomIcon4;
                } else if (i == 4) {
                    weekCenterText = this.weekCenterText5;
                    weekTopText = this.weekTopText5;
                    weekBottomIcon = this.weekBottomIcon5;
                } else if (i == 5) {
                    weekCenterText = this.weekCenterText6;
                    weekTopText = this.weekTopText6;
                    weekBottomIcon = this.weekBottomIcon6;
                } else if (i == 6) {
                    weekCenterText = this.weekCenterText7;
                    weekTopText = this.weekTopText7;
                    weekBottomIcon = this.weekBottomIcon7;
                }

                // The date and week text are set before the mood code is checked, so an unknown
                // code still updates both texts.
                weekCenterText.setText(mood.getDate());
                weekTopText.setText(mood.getWeek());
                int resid = 0;
                // Codes 0 to 5 each map to their own drawable; for example, a mood of 3 at
                // position 2 puts mood_3 into the third bottom icon.
                if (mood.getMood() == 1) {
                    resid = R.drawable.xiuxing_health_count_mood_1;
                } else if (mood.getMood() == 2) {
                    resid = R.drawable.xiuxing_health_count_mood_2;
                } else if (mood.getMood() == 3) {
                    resid = R.drawable.xiuxing_health_count_mood_3;
                } else if (mood.getMood() == 4) {
                    resid = R.drawable.xiuxing_health_count_mood_4;
                } else if (mood.getMood() == 5) {
                    resid = R.drawable.xiuxing_health_count_mood_5;
                } else if (mood.getMood() == 0) {
                    resid = R.drawable.xiuxing_health_count_mood_0;
                } else {
                    // unknown mood values leave the icon as it is
                    continue;
                }
                weekBottomIcon.setImageResource(resid);
            }
        }
    }

    /**
     * Follows the same rule as loadLessons: a true result for a non-cache fetch triggers one more
     * fetch from cache.
     */
    protected void loadInfos(boolean fromCache) {
        if (getAppContext().fetchScoreSummary(fromCache, infoCallback)) {
            if (!fromCache) loadInfos(true);
        }
    }

    /**
     * Paging refresh reloads only the mood summary, and only from cache.
     */
    @Override
    public void onRefresh() {
        loadMoods(true);
    }

    /**
     * Follows the same rule as loadLessons: a true result for a non-cache fetch triggers one more
     * fetch from cache.
     */
    protected void loadCharities(boolean fromCache) {
        if (getAppContext().fetchCharitySummary(fromCache, charityCallback)) {
            if (!fromCache) loadCharities(true);
        }
    }

    /**
     * Paging load-more reloads only the charity summary, and only from cache.
     */
    @Override
    public void onLoadMore() {
        loadCharities(true);
    }

    /**
     * Binds the score drawing view and its seven week labels.
     */
    protected void bindScoreViews() {
        animView = (SimpleAnimView) findViewById(R.id.xiuxing_health_count_animview);

        scoreWeekText1 = (TextView) findViewById(R.id.xiuxing_health_count_score_week_1);
        scoreWeekText2 = (TextView) findViewById(R.id.xiuxing_health_count_score_week_2);
        scoreWeekText3 = (TextView) findViewById(R.id.xiuxing_health_count_score_week_3);
        scoreWeekText4 = (TextView) findViewById(R.id.xiuxing_health_count_score_week_4);
        scoreWeekText5 = (TextView) findViewById(R.id.xiuxing_health_count_score_week_5);
        scoreWeekText6 = (TextView) findViewById(R.id.xiuxing_health_count_score_week_6);
        scoreWeekText7 = (TextView) findViewById(R.id.xiuxing_health_count_score_week_7);
    }

    /**
     * Collects every score into the point arrays and labels the first seven positions with their
     * week text, then redraws the curve from those arrays.
     */
    protected void updateInfoViews() {
        if (infos != null) {
            if (getActivity() == null) return;

            // Both arrays match the full list length, so positions past seven still feed the curve
            // even though they get no label.
            int[] yunshiPontArray = new int[infos.size()];
            String[] pointText = new String[infos.size()];
            TextView scoreWeekText = null;
            for (int i = 0; i < infos.size(); i++) {
                HealthInfo info = infos.get(i);

                // The same score is stored twice, once as a number for plotting and once as text
                // for the point label; a score of 80, for example, gives 80 and "80".
                yunshiPontArray[i] = info.getScore();
                pointText[i] = String.valueOf(info.getScore());
                scoreWeekText = null;
                if (i == 0) {
                    scoreWeekText = this.scoreWeekText1;
                } else if (i == 1) {
                    scoreWeekText = this.scoreWeekText2;
                } else if (i == 2) {
                    scoreWeekText = this.scoreWeekText3;
                } else if (i == 3) {
                    scoreWeekText = this.scoreWeekText4;
                } else if (i == 4) {
                    scoreWeekText = this.scoreWeekText5;
                } else if (i == 5) {
                    scoreWeekText = this.scoreWeekText6;
                } else if (i == 6) {
                    scoreWeekText = this.scoreWeekText7;
                } else {
                    continue;
                }

                scoreWeekText.setText(info.getWeek());
            }

            DrawManager drawManager = animView.getDrawManager();
            // The reset clears earlier parameters before the new set is given, so no values from a
            // previous draw carry over.
            drawManager.reset();
            // The margin is converted from 9 dp to pixels for the current screen density before it
            // is passed on.
            drawManager.setParam("margin", AppUtils.dipToPx(getActivity(), 9.0F));
            drawManager.setParam("column", 6);
            drawManager.setParam("row", 100);
            drawManager.setParam("yunshi_piont", yunshiPontArray);
            drawManager.setParam("point_text", pointText);
            // The formatter passed here controls how the point labels are drawn.
            drawManager.draw(new ScorePointFormatter());
        }
    }

    /**
     * Does nothing for a null or empty list. Otherwise it configures the chart, starts the
     * background build of its data and shows the first lesson's values as the default selection.
     */
    protected void updateLessonChart() {
        if (lessons != null && !lessons.isEmpty()) {

            if (getActivity() == null) return;

            // Bar values are drawn with two digits, and grid, legend and Y labels are turned off,
            // so only the bars, their values and the bottom date labels show.
            lessonChart.setMaxVisibleValueCount(7);
            lessonChart.setValueDigits(2);
            lessonChart.set3DEnabled(false);
            lessonChart.setPinchZoom(false);
            lessonChart.setDrawBarShadow(false);

            lessonChart.setDrawVerticalGrid(false);
            lessonChart.setDrawHorizontalGrid(false);
            lessonChart.setDrawGridBackground(false);

            lessonChart.setBackgroundColor(getResources().getColor(R.color.xiuxing_bg_color));

            lessonChart.setGridColor(getResources().getColor(R.color.xiuxing_health_lesson_hight_color));

            XLabels xLabels = lessonChart.getXLabels();
            xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
            xLabels.setCenterXLabelText(true);
            xLabels.setSpaceBetweenLabels(0);
            // The label size is converted from 10 dp to pixels before it is set.
            xLabels.setTextSize((float) AppUtils.dipToPx(getActivity(), 10.0F));

            lessonChart.setDrawYLabels(false);

            lessonChart.setDrawLegend(false);

            lessonChart.setDrawYValues(true);

            // Taps on bars go to chartSelectListener, which reads lessons by the bar's x index.
            lessonChart.setOnChartValueSelectedListener(chartSelectListener);

            lessonChart.animateY(1000);

            // The data is built off the main thread and set on the chart in onPostExecute, so the
            // configuration above is in place before any data arrives.
            new LessonChartTask(lessons).execute(50);


            // The text views are filled at once from the first lesson, so they show values before
            // the user taps a bar.
            HealthLesson lesson = lessons.get(0);

            lessonLifoText.setText(String.format(getString(R.string.xiuxing_health_date_secode), lesson.getLiFoLesson()));
            lessonZuochanText.setText(String.format(getString(R.string.xiuxing_health_date_secode), lesson.getZuoChanLesson()));
            lessonSongkeText.setText(String.format(getString(R.string.xiuxing_health_date_secode), lesson.getSongKeLesson()));
            lessonBookText.setText(String.format(getString(R.string.xiuxing_health_date_secode), lesson.getBookShelfLesson()));
        }
    }

    /**
     * Binds the charity title and the seven day slots, and sets one shared click listener on every
     * slot's child view.
     */
    protected void bindCharityViews() {
        charityTitleText = (TextView) findViewById(R.id.xiuxing_health_count_charity_title);
        // init charity
        charityChildView1 = findViewById(R.id.xiuxing_health_count_charity_child1);
        charityChildView2 = findViewById(R.id.xiuxing_health_count_charity_child2);
        charityChildView3 = findViewById(R.id.xiuxing_health_count_charity_child3);
        charityChildView4 = findViewById(R.id.xiuxing_health_count_charity_child4);
        charityChildView5 = findViewById(R.id.xiuxing_health_count_charity_child5);
        charityChildView6 = findViewById(R.id.xiuxing_health_count_charity_child6);
        charityChildView7 = findViewById(R.id.xiuxing_health_count_charity_child7);

        charityDateText1 = (TextView) findViewById(R.id.xiuxing_health_count_charity_date1);
        charityDateText2 = (TextView) findViewById(R.id.xiuxing_health_count_charity_date2);
        charityDateText3 = (TextView) findViewById(R.id.xiuxing_health_count_charity_date3);
        charityDateText4 = (TextView) findViewById(R.id.xiuxing_health_count_charity_date4);
        charityDateText5 = (TextView) findViewById(R.id.xiuxing_health_count_charity_date5);
        charityDateText6 = (TextView) findViewById(R.id.xiuxing_health_count_charity_date6);
        charityDateText7 = (TextView) findViewById(R.id.xiuxing_health_count_charity_date7);

        charityContainer1 = (LinearLayout) findViewById(R.id.xiuxing_health_count_charity_child1_content);
        charityContainer2 = (LinearLayout) findViewById(R.id.xiuxing_health_count_charity_child2_content);
        charityContainer3 = (LinearLayout) findViewById(R.id.xiuxing_health_count_charity_child3_content);
        charityContainer4 = (LinearLayout) findViewById(R.id.xiuxing_health_count_charity_child4_content);
        charityContainer5 = (LinearLayout) findViewById(R.id.xiuxing_health_count_charity_child5_content);
        charityContainer6 = (LinearLayout) findViewById(R.id.xiuxing_health_count_charity_child6_content);
        charityContainer7 = (LinearLayout) findViewById(R.id.xiuxing_health_count_charity_child7_content);

        charityChildView1.setOnClickListener(charityClickListener);
        charityChildView2.setOnClickListener(charityClickListener);
        charityChildView3.setOnClickListener(charityClickListener);
        charityChildView4.setOnClickListener(charityClickListener);
        charityChildView5.setOnClickListener(charityClickListener);
        charityChildView6.setOnClickListener(charityClickListener);
        charityChildView7.setOnClickListener(charityClickListener);
    }

    /**
     * Maps a tapped slot view to the charity at the same position and shows its popup.
     */
    private View.OnClickListener charityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                HealthCharity charity = null;

                // Views are matched by identity against the seven bound child views; a view that
                // matches none of them does nothing.
                if (charityChildView1 == v) {
                    charity = charities.get(0);
                    showCharityPopup(charityChildView1, charity);
                } else if (charityChildView2 == v) {
                    charity = charities.get(1);
                    showCharityPopup(charityChildView2, charity);
                } else if (charityChildView3 == v) {
                    charity = charities.get(2);
                    showCharityPopup(charityChildView3, charity);
                } else if (charityChildView4 == v) {
                    charity = charities.get(3);
                    showCharityPopup(charityChildView4, charity);
                } else if (charityChildView5 == v) {
                    charity = charities.get(4);
                    showCharityPopup(charityChildView5, charity);
                } else if (charityChildView6 == v) {
                    charity = charities.get(5);
                    showCharityPopup(charityChildView6, charity);
                } else if (charityChildView7 == v) {
                    charity = charities.get(6);
                    showCharityPopup(charityChildView7, charity);
                }

                // Returns here so that the catch below runs only when a lookup has failed.
                return;
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                Logger.d("NullPointerException--》点击项为空");
            }
        }
    };

    /**
     * Sets the title from the total count, then rebuilds each of the first seven day slots: it
     * sets the date and fills the container with one icon per positive count.
     */
    protected void updateCharityViews() {
        if (charities != null) {
            if (getActivity() == null) return;

            // Checked in addition to the activity check, because getString and the new ImageViews
            // below need an attached fragment.
            if (!isAdded()) return;

            // The count comes from the stored list object, not from the size of charities, so the
            // title can differ from the number of slots filled.
            String charityCount = String.format(getString(R.string.xiuxing_health_count_charity), charityList.getCharityCount());
            charityTitleText.setText(charityCount);


            TextView dateText;
            LinearLayout container;
            // Positions past seven leave dateText and container null, so the null checks below
            // skip them.
            for (int i = 0; i < charities.size(); i++) {
                HealthCharity charity = charities.get(i);

                dateText = null;
                container = null;

                if (i == 0) {
                    dateText = charityDateText1;
                    container = charityContainer1;
                } else if (i == 1) {
                    dateText = charityDateText2;
                    container = charityContainer2;
                } else if (i == 2) {
                    dateText = charityDateText3;
                    container = charityContainer3;
                } else if (i == 3) {
                    dateText = charityDateText4;
                    container = charityContainer4;
                } else if (i == 4) {
                    dateText = charityDateText5;
                    container = charityContainer5;
                } else if (i == 5) {
                    dateText = charityDateText6;
                    container = charityContainer6;
                } else if (i == 6) {
                    dateText = charityDateText7;
                    container = charityContainer7;
                }

                if (dateText != null)
                    dateText.setText(charity.getDate());

                if (container != null) {
                    // Old icons are removed first, so a reload replaces the slot's icons instead
                    // of adding to them.
                    container.removeAllViews();
                    boolean isEmpty = true;
                    // Icons are added in the order work, love, food, moodest; for example, workNum
                    // 2 and foodNum 1 with the others 0 give xin_1 followed by xin_3.
                    if (charity.getWorkNum() > 0) {
                        ImageView img = new ImageView(getActivity());
                        img.setImageResource(R.drawable.xiuxing_health_count_charity_xin_1);
                        container.addView(img);
                        isEmpty = false;
                    }
                    if (charity.getLoveNum() > 0) {
                        ImageView img = new ImageView(getActivity());
                        img.setImageResource(R.drawable.xiuxing_health_count_charity_xin_2);
                        container.addView(img);
                        isEmpty = false;
                    }
                    if (charity.getFoodNum() > 0) {
                        ImageView img = new ImageView(getActivity());
                        img.setImageResource(R.drawable.xiuxing_health_count_charity_xin_3);
                        container.addView(img);
                        isEmpty = false;
                    }
                    if (charity.getMoodestNum() > 0) {
                        ImageView img = new ImageView(getActivity());
                        img.setImageResource(R.drawable.xiuxing_health_count_charity_xin_4);
                        container.addView(img);
                        isEmpty = false;
                    }

                    // A day with no positive count shows the single close icon in place of an
                    // empty container.
                    if (isEmpty) {
                        ImageView img = new ImageView(getActivity());
                        img.setImageResource(R.drawable.xiuxing_health_count_charity_close);
                        container.addView(img);
                    }
                }
            }
        }
    }

    /**
     * Gets the UserManager singleton before the view exists, because updateUserInfo and the header
     * listener both use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserManager.getInstance();
    }

    /**
     * Inflates the summary layout without a parent, so no layout params come from container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xiuxing_health_count_layout, null);
        return view;
    }

    /**
     * Sets the inflater, binds all views and then starts loading without the cache, so the
     * callbacks always find their views already bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        bindViews(view);
        // Passing false lets each load method follow its network result with a cache load.
        loadAll(false);
    }


    /**
     * Builds the bar data from a lesson list in the background and hands it to the chart on the
     * main thread.
     */
    private class LessonChartTask extends AsyncTask<Integer, Integer, com.github.mikephil.charting.data.BarData> {

        /**
         * Keeps the reference it was given at construction, so a later reassignment of the
         * fragment's lessons field does not change which list this task reads.
         */
        private List<HealthLesson> lessons;

        private LessonChartTask(List<HealthLesson> lessons) {
            this.lessons = lessons;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected com.github.mikephil.charting.data.BarData doInBackground(Integer... params) {
            return buildChartData(params);
        }

        @Override
        protected void onPostExecute(com.github.mikephil.charting.data.BarData data) {
            applyChartData(data);
        }

        /**
         * Creates one bar per lesson for at most seven lessons, with the lesson's percent as the
         * bar height and its date as the x label.
         */
        protected com.github.mikephil.charting.data.BarData buildChartData(Integer... params) {
            // Runs in the background: the screen may be gone by now, and then there is no chart.
            Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            ArrayList<com.github.mikephil.charting.data.BarEntry> yVals = new ArrayList<com.github.mikephil.charting.data.BarEntry>();

            // The entry's x index is its list position; with ten lessons, for example, bars 0 to 6
            // are built and the last three lessons are ignored, while with three lessons only
            // three bars are built.
            for (int i = 0; i < 7 && i < lessons.size(); i++) {
                com.github.mikephil.charting.data.BarEntry entry = new com.github.mikephil.charting.data.BarEntry(lessons.get
                        (i).getPrecent(), i);
                yVals.add(entry);
            }

            ArrayList<String> xVals = new ArrayList<String>();

            // The labels use the same seven-item bound as the entries, so each bar has exactly one
            // date label.
            for (int i = 0; i < 7 && i < lessons.size(); i++) {
                xVals.add(lessons.get(i).getDate());
            }

            com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(yVals, "Data Set");
            dataSet.setColors(com.github.mikephil.charting.utils.ColorTemplate.createColors(activity, EMPTY_INTS));
            // The highlight colour matches the grid colour set in updateLessonChart.
            dataSet.setHighLightColor(activity.getResources().getColor(R.color.xiuxing_health_lesson_hight_color));
            // The space between bars is half of each bar slot.
            dataSet.setBarSpacePercent(50.0F);

            ArrayList<com.github.mikephil.charting.data.BarDataSet> dataSets = new ArrayList<com.github.mikephil.charting.data.BarDataSet>();
            dataSets.add(dataSet);

            com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(xVals, dataSets);

            return data;
        }

        /**
         * Runs on the main thread after the background build; it sets the data and invalidates the
         * chart so that it redraws with the new bars.
         */
        protected void applyChartData(com.github.mikephil.charting.data.BarData data) {
            lessonChart.setData(data);
            lessonChart.invalidate();
            super.onPostExecute(data);
        }
    }
}
