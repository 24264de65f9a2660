/*
 * Shows a three-page carousel that explains meditation postures for one of three levels, chosen by
 * the "curMode" extra, and animates each page in timed steps. initViews builds the pages, sets the
 * level picture and starts a StepTimer. Every page change resets that page through updateDots and
 * restarts the timer. The timer's ticks call showStep1 and then showStep2, which swap in the
 * page's own posture image and fill the notice texts read by loadNotices. currentPage and mode are
 * the shared state every step reads, to pick which page's views to change and which array slot to
 * use.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.DebugLog;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.widget.playView.CarouselImageViewPager;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * 动作说明
 *
 */
public class ActionExplainActivity extends BaseZuoChanActivity {
    /**
     * Level index read from the intent. It must stay within 0..2 because it indexes every
     * three-element icon array and every notice array.
     */
    int mode;
    CarouselImageViewPager viewPager;
    private ArrayList<View> pageViews;
    ImageView shufuView;

    View page1View;
    ImageView page1Person;
    TextView page1Notice;
    TextView page1Notice2;
    TextView page1Notice0;

    View page2View;
    ImageView page2Person;
    TextView page2Notice;
    TextView page2Notice2;
    TextView page2Notice0;

    View page3View;
    ImageView page3Person;
    TextView page3Notice;
    TextView page3Notice2;
    TextView page3Notice0;

    /**
     * Position of the page being shown, set by the page-change listener. The step methods switch
     * on it instead of taking a parameter, so it must be updated before they run.
     */
    int currentPage = 0;

    ImageView dotView1;
    ImageView dotView2;
    ImageView dotView3;

    /**
     * The running step sequence. It is replaced on every page change and cancelled in onDestroy.
     */
    StepTimer stepTimer;

    ImageView closeButton;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Posture images per level, indexed by mode. stage0 is the starting image set on page entry;
     * stage1, stage2 and stage3 are the step images for pages 0, 1 and 2 respectively.
     */
    int[] stage0Icons = new int[]{
            R.drawable.person_low0, R.drawable.person_mid0, R.drawable.person_high0
    };

    int[] stage1Icons = new int[]{
            R.drawable.person_low1, R.drawable.person_mid1, R.drawable.person_high1
    };

    int[] stage2Icons = new int[]{
            R.drawable.person_low2, R.drawable.person_mid2, R.drawable.person_high2
    };

    int[] stage3Icons = new int[]{
            R.drawable.person_low3, R.drawable.person_mid3, R.drawable.person_high3};

    private void initViews() {
        Intent intent = getIntent();
        // A missing extra falls back to level 0.
        mode = intent.getIntExtra("curMode", 0);

        shufuView = (ImageView) findViewById(R.id.iv_shufu);

        dotView1 = (ImageView) findViewById(R.id.iv_dot1);
        dotView2 = (ImageView) findViewById(R.id.iv_dot2);
        dotView3 = (ImageView) findViewById(R.id.iv_dot3);


        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager = (CarouselImageViewPager) findViewById(R.id.my_view_pager);
        viewPager.setOnPageChangedListener(new CarouselImageViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int pos) {
                DebugLog.log("ActionExplainActivity", "onChanged=" + pos);
                // currentPage is assigned before updateDots because updateDots switches on
                // currentPage, not on its argument.
                currentPage = pos;
                updateDots(pos);
                // Cancelling the old timer stops its pending ticks from stepping the newly shown
                // page. The fresh timer restarts the sequence from stepCount 0.
                if (stepTimer != null) {
                    stepTimer.cancel();
                }
                // Only the ticks where stepCount is 1 or 2 change anything; the rest of the 12 s
                // run only logs.
                stepTimer = new StepTimer(12 * 1000, 1200);
                stepTimer.start();
            }
        });

        pageViews = new ArrayList<View>();

        // A mode outside 0..2 leaves the layout's default picture here.
        switch (mode) {
            case 0:
                shufuView.setImageResource(R.drawable.action_shufa_low);
                break;
            case 1:
                shufuView.setImageResource(R.drawable.action_shufa_mid);
                break;
            case 2:
                shufuView.setImageResource(R.drawable.action_shufa_high);
                break;
        }

        // The notice arrays must be loaded before any timer starts, since showStep2 reads them.
        loadNotices();

        // All three pages inflate the same layout. Their order in pageViews fixes positions 0, 1
        // and 2, which currentPage refers to.
        page1View = getLayoutInflater().inflate(R.layout.view_action_explain, null);
        page1Person = (ImageView) page1View.findViewById(R.id.iv_person);
        page1Notice = (TextView) page1View.findViewById(R.id.tv_notice);
        page1Notice2 = (TextView) page1View.findViewById(R.id.tv_notice2);
        page1Notice0 = (TextView) page1View.findViewById(R.id.tv_notice0);
        pageViews.add(page1View);

        page2View = getLayoutInflater().inflate(R.layout.view_action_explain, null);
        page2Person = (ImageView) page2View.findViewById(R.id.iv_person);
        page2Notice = (TextView) page2View.findViewById(R.id.tv_notice);
        page2Notice2 = (TextView) page2View.findViewById(R.id.tv_notice2);
        page2Notice0 = (TextView) page2View.findViewById(R.id.tv_notice0);
        pageViews.add(page2View);

        page3View = getLayoutInflater().inflate(R.layout.view_action_explain, null);
        page3Person = (ImageView) page3View.findViewById(R.id.iv_person);
        page3Notice = (TextView) page3View.findViewById(R.id.tv_notice);
        page3Notice2 = (TextView) page3View.findViewById(R.id.tv_notice2);
        page3Notice0 = (TextView) page3View.findViewById(R.id.tv_notice0);
        pageViews.add(page3View);

        viewPager.setViewPagerViews(pageViews);

        // Starts the step sequence for the page shown first, without waiting for a page change.
        stepTimer = new StepTimer(12 * 1000, 1200);
        stepTimer.start();
    }

    /**
     * Resets the current page to its starting posture with empty notices and moves the focus dot
     * to it; the pos argument is not read. Example: after a swipe to position 1, page2Person gets
     * stage0Icons[mode] and only dotView2 is drawn focused.
     */
    private void updateDots(int pos) {
        switch (currentPage) {
            case 0:
                page1Person.setImageResource(stage0Icons[mode]);
                page1Notice.setText("");
                page1Notice2.setText("");


                dotView1.setImageResource(R.drawable.dots_focus);
                dotView2.setImageResource(R.drawable.dots_blur);
                dotView3.setImageResource(R.drawable.dots_blur);
                break;

            case 1:
                page2Person.setImageResource(stage0Icons[mode]);
                page2Notice.setText("");
                page2Notice2.setText("");

                dotView2.setImageResource(R.drawable.dots_focus);
                dotView1.setImageResource(R.drawable.dots_blur);
                dotView3.setImageResource(R.drawable.dots_blur);
                break;

            case 2:
                page3Person.setImageResource(stage0Icons[mode]);
                page3Notice.setText("");
                page3Notice2.setText("");

                dotView3.setImageResource(R.drawable.dots_focus);
                dotView2.setImageResource(R.drawable.dots_blur);
                dotView1.setImageResource(R.drawable.dots_blur);
                break;
        }
    }

    String[] notice0Texts;

    String[] notice1Texts;
    String[] notice12Texts;
    String[] notice2Texts;
    String[] notice22Texts;
    String[] notice3Texts;
    String[] notice32Texts;

    /**
     * Reads the seven notice arrays. Each needs at least three entries, one per mode, because
     * showStep2 indexes them with mode.
     */
    private void loadNotices() {
        notice1Texts = getResources().getStringArray(R.array.action_explain_notice1);
        notice12Texts = getResources().getStringArray(R.array.action_explain_notice12);
        notice2Texts = getResources().getStringArray(R.array.action_explain_notice2);
        notice22Texts = getResources().getStringArray(R.array.action_explain_notice22);
        notice3Texts = getResources().getStringArray(R.array.action_explain_notice3);
        notice32Texts = getResources().getStringArray(R.array.action_explain_notice32);
        notice0Texts = getResources().getStringArray(R.array.action_explain_notice0);
    }

    /**
     * Countdown that counts its own ticks. With a 1200 ms interval, the tick where stepCount is 1
     * calls showStep1 and the next calls showStep2, about 1.2 s apart.
     */
    class StepTimer extends CountDownTimer {
        int stepCount = 0;

        public StepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            DebugLog.log("ActionExplainActivity", "millisUntilFinished=" + l + " times=" + stepCount);
            if (stepCount == 1) {
                showStep1();
            } else if (stepCount == 2) {
                showStep2();
            }
            // The count keeps rising after 2, so each step fires at most once per timer.
            stepCount++;
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * First step: swaps in the page's posture image and blanks both notices. Page 0 uses
     * stage1Icons, page 1 uses stage2Icons and page 2 uses stage3Icons, each at index mode.
     */
    private void showStep1() {
        DebugLog.log("ActionExplainActivity", "setStep1");
        switch (currentPage) {
            case 0:
                page1Person.setImageResource(stage1Icons[mode]);
                page1Notice.setText("");
                page1Notice2.setText("");
                break;

            case 1:
                page2Person.setImageResource(stage2Icons[mode]);
                page2Notice.setText("");
                page2Notice2.setText("");

                break;

            case 2:
                page3Person.setImageResource(stage3Icons[mode]);
                page3Notice.setText("");
                page3Notice2.setText("");
                break;
        }
    }


    /**
     * Second step: keeps the same image per page, stretches it with FIT_XY, and fills both notices
     * from that page's arrays at index mode.
     */
    private void showStep2() {
        DebugLog.log("ActionExplainActivity", "setStep2");
        switch (currentPage) {
            case 0:
                page1Person.setImageResource(stage1Icons[mode]);
                page1Person.setScaleType(ImageView.ScaleType.FIT_XY);
                page1Notice.setText(notice1Texts[mode]);
                page1Notice2.setText(notice12Texts[mode]);
                break;

            case 1:
                page2Person.setImageResource(stage2Icons[mode]);
                page2Person.setScaleType(ImageView.ScaleType.FIT_XY);
                page2Notice.setText(notice2Texts[mode]);
                page2Notice2.setText(notice22Texts[mode]);

                // Only the second page uses its notice0 line. It is shown when the mode's entry is
                // non-empty; otherwise it is set to GONE, so it takes no space in the layout.
                String notice0 = notice0Texts[mode];
                if(!CommonUtils.isNullOrEmpty(notice0)){
                    page2Notice0.setVisibility(View.VISIBLE);
                    page2Notice0.setText(notice0);
                }else{
                    page2Notice0.setVisibility(View.GONE);
                }

                break;

            case 2:
                page3Person.setImageResource(stage3Icons[mode]);
                page3Person.setScaleType(ImageView.ScaleType.FIT_XY);
                page3Notice.setText(notice3Texts[mode]);
                page3Notice2.setText(notice32Texts[mode]);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls look up views in it.
        setContentView(R.layout.activity_action_explain);

        // 保持屏幕长亮
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the pager's running flag on teardown.
        if (viewPager != null) {
            viewPager.running = false;
        }
        // A CountDownTimer keeps ticking after the activity is destroyed unless cancelled, and its
        // ticks would go on changing the page views.
        if (stepTimer != null) {
            stepTimer.cancel();
        }
    }
}
