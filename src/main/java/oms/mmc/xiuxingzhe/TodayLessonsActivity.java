/*
 * Shows the four lessons of the day (lifo, morning and evening chanting, reading, seated
 * meditation) as tappable rows that each open their own activity. onCreate inflates the layout,
 * binds the views in initViews and then asks the app context for today's lessons with isOnline
 * true. The callback passes the result to showLessons, which fills the rows. onClick maps each row
 * to its activity and records an analytics event.
 */
package oms.mmc.xiuxingzhe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.HealthInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.util.ActivityTransition;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.zuochan.ZuoChanMainActivity;

/**
 * 今日课程
 */

public class TodayLessonsActivity extends BaseXXZMMCActivity implements
        View.OnClickListener {
    /**
     * The four layouts are the click targets and the four text views hold the lesson text. onClick
     * compares the clicked view against the layouts by identity.
     */
    private View lifoLayout;
    private View songKeLayout;
    private View bookshelfLayout;
    private View zuoChanLayout;
    private TextView lifoContent;
    private TextView zaowanContent;
    private TextView bookContent;
    private TextView zuoChanContent;

    protected void initViews() {
        lifoLayout = findViewById(R.id.xiuxing_today_lesson_lifo_layout);
        songKeLayout = findViewById(R.id.xiuxing_today_lesson_songke_layout);
        bookshelfLayout = findViewById(R.id.xiuxing_today_lesson_bookshelf_layout);
        zuoChanLayout = findViewById(R.id.xiuxing_today_lesson_zuochan_layout);
        lifoContent = (TextView) findViewById(R.id.xiuxing_today_lesson_lifo_content);
        zaowanContent = (TextView) findViewById(R.id.xiuxing_today_lesson_zaowan_content);
        bookContent = (TextView) findViewById(R.id.xiuxing_today_lesson_book_content);
        zuoChanContent = (TextView) findViewById(R.id.xiuxing_today_lesson_zuochan_content);
        lifoLayout.setOnClickListener(this);
        songKeLayout.setOnClickListener(this);
        bookshelfLayout.setOnClickListener(this);
        zuoChanLayout.setOnClickListener(this);
    }

    @Override
    protected void onSetupTopBar(MMCTopBarView topBar) {
        super.onSetupTopBar(topBar);
        final Context context = this;

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's layout params are not resolved against any
        // parent before it is added to the top bar's left layout.
        final View view = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.xiuxing_app_title_text);
        titleTextView.setText(getString(R.string.xiuxing_health_today_lesson));
        topBar.getLeftLayout().addView(view);
    }

    /**
     * A null result leaves every row unchanged. Each lesson is written only when non-empty, so a
     * missing lesson keeps whatever text the layout already shows instead of being blanked.
     */
    protected void showLessons(HealthInfo healthInfo) {
        if (healthInfo != null) {
            String content = healthInfo.getLifoLesson();
            if (!StringUtils.isEmpty(content)) {
                lifoContent.setText(StringUtils.formatText(this, content));
            }
            content = healthInfo.getSongKeLesson();
            if (!StringUtils.isEmpty(content)) {
                zaowanContent.setText(StringUtils.formatText(this, content));
            }
            content = healthInfo.getZuoChanLesson();
            if (!StringUtils.isEmpty(content)) {
                zuoChanContent.setText(StringUtils.formatText(this, content));
            }
            content = healthInfo.getBookLesson();
            if (!StringUtils.isEmpty(content)) {
                bookContent.setText(StringUtils.formatText(this, content));
            }
        }
    }

    /**
     * The result arrives through SelectionListener, and the day-change callback is ignored, so
     * only onItemSelected updates the screen.
     */
    protected void loadHealthInfo(final boolean isOnline) {
        getAppContext().fetchTodayLesson(isOnline, new SelectionListener<HealthInfo>() {
            @Override
            public void onItemSelected(HealthInfo healthInfo) {
                // The result can arrive after the user has left the screen, so it is dropped once
                // the activity is finishing rather than written to views being torn down.
                if (isFinishing())
                    return;
                showLessons(healthInfo);
            }
            @Override
            public void onItemChanged(int newDay) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row starts its activity and then logs one analytics event name. Only the bookshelf
        // row also applies the popup transition, which runs right after startActivity.
        if (v == lifoLayout) {
            startActivity(new Intent(getActivity(), LifoActivity.class));
            MobclickAgent.onEvent(getActivity(), "lifochan");
        } else if (v == songKeLayout) {
            startActivity(new Intent(getActivity(), SongKeActivity.class));
            MobclickAgent.onEvent(getActivity(), "jiankangfanyin");
        } else if (v == bookshelfLayout) {
            startActivity(new Intent(getActivity(), BookListActivity.class));
            ActivityTransition.popupIn(getActivity());
            MobclickAgent.onEvent(getActivity(), "jiankangwenku");
        } else if (v == zuoChanLayout) {
            startActivity(new Intent(getActivity(), ZuoChanMainActivity.class));
            MobclickAgent.onEvent(getActivity(), "jiankangzuochan");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_today_lesson_layout);
        // Views must be bound before loading, because the callback writes into the text views
        // initViews sets.
        initViews();
        loadHealthInfo(true);
    }
}
