/*
 * Shows the user's daily health screen: a ring and number for today's score, two expandable
 * pickers for mood and a daily good deed, a lesson text, and a person tip shown at most once per
 * calendar day. Data arrives from getAppContext().fetchTodayInfo through healthInfoCallback, which
 * stores the reply in healthInfo and redraws the screen through updateHealthInfo. Picking an item
 * collapses its picker, posts the choice, then forces a reload and tells the host activity through
 * the PagingListener kept from onAttach. initViews must bind every view before any reply or
 * animation touches them, so onViewCreated calls it first.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.HealthQuestionResultActivity;
import oms.mmc.xiuxingzhe.TodayLessonsActivity;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.HealthInfo;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.PagingListener;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.view.RingDrawable;
import oms.mmc.xiuxingzhe.view.TipPopupWindow;

/**
 * Fragment for the daily health page; the host activity is expected to implement PagingListener so
 * that successful submissions can be reported to it.
 */
public class HealthChanFragment extends MessageFragment implements OnClickListener {

    private ImageView circleView;   // 圆圈
    /**
     * Progress ring drawn inside circleView; animateProgress drives its "progress" property from 0
     * up to the score fraction.
     */
    private RingDrawable ringProgress;

    private ImageView moodMiniIcon, charityMiniIcon;
    private View moodIcon, charityIcon; // 心情,日行一善
    private View moodLayout, charityLayout; // 心情,日行一善多布局
    private View moodChildLayout, charityChildLayout; // 心情,日行一善子项布局

    private View lessonLayout;  // 今日健康功课
    
    private View personLayout;

    private TextView scoreText, lessonText; // 健康指数顶部, 健康说明和标题

    /**
     * Host activity seen as a PagingListener; set in onAttach and cleared in onDetach, so submit
     * callbacks check it for null before use.
     */
    private PagingListener healthCountCallback; // 用于更新个人的健康值
    
    private UserManager userManager;
    private UserInfo userInfo;

    /**
     * Last non-null reply; onClick reads it to refuse a second mood choice and to pass the score
     * on, and it stays null until the first reply arrives.
     */
    private HealthInfo healthInfo;    // 上次请求的健康值
    /**
     * Receives today's info; a null reply is ignored, so the screen and healthInfo keep their
     * previous values.
     */
    SelectionListener<HealthInfo> healthInfoCallback = new SelectionListener<HealthInfo>() {

       @Override
       public void onItemSelected(HealthInfo info) {
           // Replies can arrive after the fragment has left its activity. The callback stops
           // whenever the fragment is not added.
           if (!isAdded()) return;
           // Only non-null info replaces the stored reply and redraws the ring, icons and lesson.
           if (info != null) {
               healthInfo = info;
               updateHealthInfo(info);
           }
           
       }

        // Load errors are reported through this method but are ignored here, so a failed fetch
        // leaves the screen unchanged.
        @Override
        public void onItemChanged(int position) {
        }
    };

    public static HealthChanFragment newInstance() {
        HealthChanFragment fragment = new HealthChanFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof PagingListener)) {
            Logger.warn("activity 未实现HealthCountCallBack的方法");
        }
        // The host is kept whatever the check above found; onDetach drops it again.
        healthCountCallback = (PagingListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserManager.getInstance();
        // The user is read once per creation; checkPersonNotify builds its preference key from
        // this user's name.
        userInfo = userManager.getUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle args) {
        View view = inflater.inflate(R.layout.xiuxing_health_chan_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);
        // Views are bound before loading starts, because the load callback and the person tip
        // write to these views.
        initViews(view);
        // A non-forced load is made first; loadHealthInfo itself follows up with a forced one when
        // that call reports success.
        loadHealthInfo(false);
        checkPersonNotify();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host means the fragment holds no reference to the detached activity; submit
        // callbacks test for null before using it.
        healthCountCallback = null;
    }

    protected void initViews(View view) {
        circleView = (ImageView) view.findViewById(R.id.xiuxing_health_chan_circle);
        charityIcon = view.findViewById(R.id.xiuxing_health_chan_charity_icon);
        moodIcon = view.findViewById(R.id.xiuxing_health_chan_mood_icon);
        moodLayout = view.findViewById(R.id.xiuxing_health_chan_mood_layout);
        moodChildLayout = view.findViewById(R.id.xiuxing_health_chan_mood_child_layout);
        charityLayout = view.findViewById(R.id.xiuxing_health_chan_charity_layout);
        charityChildLayout = view.findViewById(R.id.xiuxing_health_chan_charity_child_layout);
        lessonLayout = view.findViewById(R.id.xiuxing_health_chan_lesson_layout);
        moodPopView = view.findViewById(R.id.xiuxing_health_chan_mood_pop);
        scoreText = (TextView) view.findViewById(R.id.xiuxing_health_chan_score);
        lessonText = (TextView) view.findViewById(R.id.xiuxing_health_chan_lesson);
        moodMiniIcon = (ImageView) view.findViewById(R.id.xiuxing_health_chan_mood_mini);
        charityMiniIcon = (ImageView) view.findViewById(R.id.xiuxing_health_chan_charity_mini);
        personLayout = view.findViewById(R.id.xiuxing_health_person_layout);
        

        // 设置心情,日行一善子项点击事件
        view.findViewById(R.id.xiuxing_health_mood_1).setOnClickListener(moodCharityClickListener);
        view.findViewById(R.id.xiuxing_health_mood_2).setOnClickListener(moodCharityClickListener);
        view.findViewById(R.id.xiuxing_health_mood_3).setOnClickListener(moodCharityClickListener);
        view.findViewById(R.id.xiuxing_health_mood_4).setOnClickListener(moodCharityClickListener);
        view.findViewById(R.id.xiuxing_health_mood_5).setOnClickListener(moodCharityClickListener);

        view.findViewById(R.id.xiuxing_health_charity_1).setOnClickListener(moodCharityClickListener);
        view.findViewById(R.id.xiuxing_health_charity_2).setOnClickListener(moodCharityClickListener);
        view.findViewById(R.id.xiuxing_health_charity_3).setOnClickListener(moodCharityClickListener);
        view.findViewById(R.id.xiuxing_health_charity_4).setOnClickListener(moodCharityClickListener);

        // 设置圆圈点击事件
        circleView.setOnClickListener(this);

        // 设置圆圈的进度环
        int ringSize = getResources().getDimensionPixelSize(R.dimen.xiuxing_health_circle_ring_size);
        int arcColor = getResources().getColor(android.R.color.white);
        int bgColor = getResources().getColor(android.R.color.transparent);

        ringProgress = new RingDrawable.Builder().setRingSize(ringSize).setArcColor(arcColor).setBgColor(bgColor).build();

        
        circleView.setImageDrawable(ringProgress);

        moodIcon.setOnClickListener(this);
        charityIcon.setOnClickListener(this);
        lessonLayout.setOnClickListener(this);

        // The pickers start INVISIBLE rather than GONE, so they still get a laid-out width, which
        // expandMood and expandCharity use to work out how far the icons travel.
        moodLayout.setVisibility(View.INVISIBLE);
        charityLayout.setVisibility(View.INVISIBLE);
        moodChildLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新健康值 1.圆圈的进度条 2.将健康值显示在圆圈的中央 3.根据用户的心情和日行一善设置左下和右下的提示框前图片为彩色 4.如果用户当天还没有选择心情或日行一善
     * ，显示动画提示, 否则显示对应的图片 5. 设置今日健康功课
     */
    protected void updateHealthInfo(HealthInfo info) {
        if (info != null) {
            // The score is turned into a fraction for the ring; a score of 73 gives 0.73, and the
            // float division keeps the fraction part.
            animateProgress(((float) info.getScore()) / 100f);
            scoreText.setText(String.valueOf(info.getScore()));

            int m_type = info.getMoodType();
            // Mood type 0 means no mood picked today, so a looping frame animation runs as a hint;
            // types 1 to 5 show a fixed image, and any other value keeps the old background.
            if (m_type == 0) {
                moodMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_mood_anim);
                AnimationDrawable anim = (AnimationDrawable) moodMiniIcon.getBackground();
                anim.start();
            } else if (m_type == 1) {
                moodMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_mood_1_pre);
            } else if (m_type == 2) {
                moodMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_mood_2_pre);
            } else if (m_type == 3) {
                moodMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_mood_3_pre);
                
            } else if (m_type == 4) {
                moodMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_mood_4_pre);
            } else if (m_type == 5) {
                moodMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_mood_5_pre);
            }
            // A picked mood leaves the mini icon tilted 45 degrees; below API 11, View.setRotation
            // does not exist, so a 100 ms RotateAnimation around the centre with fillAfter keeps
            // the tilt instead.
            if (m_type != 0) {
                if (Build.VERSION.SDK_INT < 11) {
                    RotateAnimation moodMiniIconAnim = new RotateAnimation(0, 45f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    moodMiniIconAnim.setDuration(100l);
                    moodMiniIconAnim.setFillAfter(true);
                    moodMiniIcon.startAnimation(moodMiniIconAnim);
                } else {
                    moodMiniIcon.setRotation(45f);
                }
            }

            int c_type = info.getCharityType();
            // Charity follows the same pattern with types 1 to 4 and no tilt; type 0 starts the
            // hint animation.
            if (c_type == 0) {
                charityMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_charity_anim);
                AnimationDrawable anim = (AnimationDrawable) charityMiniIcon.getBackground();
                anim.start();
            } else if (c_type == 1) {
                charityMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_charity_1_pre);
            } else if (c_type == 2) {
                charityMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_charity_2_pre);
            } else if (c_type == 3) {
                charityMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_charity_3_pre);
                
            } else if (c_type == 4) {
                charityMiniIcon.setBackgroundResource(R.drawable.xiuxing_health_charity_4_pre);
            }

            String lesson = info.getLesson();
            // A non-empty lesson is formatted and shown, and the early return skips the default
            // tip below; an empty or missing lesson falls through to the tip.
            if (lesson != null && !StringUtils.isEmpty(lesson)) {
                SpannableStringBuilder spannableStringBuilder = StringUtils.formatLesson(getActivity(), lesson);
                lessonText.setText(spannableStringBuilder);
                return;
            }

        } else {
            // With no info, the ring and number reset to zero and the default lesson tip is shown.
            animateProgress(0f);
            scoreText.setText(String.valueOf(0));
        }

        lessonText.setText(getString(R.string.xiuxing_health_chan_lesson_tip));
    }

    /**
     * 动画计算当前的进度
     */
    protected void animateProgress(float p) {
        // Each call starts a new 1500 ms animation from 0, so every reload redraws the ring from
        // empty up to p.
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator progressAnim = ObjectAnimator.ofFloat(ringProgress, "progress", 0, p);
        progressAnim.setDuration(1500L);
        progressAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.playTogether(progressAnim);
        animSet.start();
    }

    /**
     * Without a logged-in user nothing is fetched and the screen keeps its initial state.
     */
    protected void loadHealthInfo(boolean forceUpdate) {
        if(!userManager.isLoggedIn()) {
            return ;
        }
        boolean success = getAppContext().fetchTodayInfo(forceUpdate, healthInfoCallback);
        // When a non-forced fetch reports success, a forced fetch follows at once, so the callback
        // is handed over twice; the nested call passes true, so recursion stops after one level.
        if (success && !forceUpdate) {
            loadHealthInfo(true);
        }
    }

    /**
     * Expanded flags flip as soon as an animation starts, not when it ends; onClick reads them to
     * decide between expanding and collapsing.
     */
    private boolean moodExpanded = false;
    private boolean charityExpanded = false;

    protected void expandMood() {
        moodLayout.setVisibility(View.VISIBLE);
        moodChildLayout.setVisibility(View.VISIBLE);
        AnimatorSet animSet = new AnimatorSet();
        // The mood icon slides left by half the picker width minus half its own width plus 10 dp;
        // with a 300 px picker, a 60 px icon and 10 dp = 20 px, it moves to -(150 - 30 + 20) =
        // -140 px.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(moodIcon, "translationX", 0, -(moodLayout.getWidth() / 2 - moodIcon.getWidth() / 2 + AppUtils.dipToPx(
                getActivity(), 10)));
        transAnim.setDuration(600L);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(moodIcon, "rotation", 0, 45f);
        rotateAnim.setDuration(600L);

        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(moodLayout, "scaleX", 0, 1);
        alphaAnim1.setDuration(600L);

        // Holding the items' alpha at 0 for the full 600 ms keeps them hidden while the picker
        // scales open; showAnim then fades them in, about 1100 ms in total.
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(moodChildLayout, "alpha", 0, 0);
        alphaAnim2.setDuration(600L);
        // The pivot is set to the icon's centre so the 45 degree turn spins it in place.
        ViewHelper.setPivotX(moodIcon, moodIcon.getWidth() / 2);
        ViewHelper.setPivotY(moodIcon, moodIcon.getHeight() / 2);
        animSet.playTogether(transAnim, alphaAnim1, rotateAnim, alphaAnim2);

        // The icon is disabled until the whole sequence ends, so a tap cannot start a second
        // expansion during the first.
        moodIcon.setEnabled(false);
        moodExpanded = true;

        ObjectAnimator showAnim = ObjectAnimator.ofFloat(moodChildLayout, "alpha", 0, 1);
        showAnim.setDuration(500L);

        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.playSequentially(animSet, showAnim);
        animSet2.start();

        animSet2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moodIcon.setEnabled(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    /**
     * Reverses expandMood: the items fade out for 500 ms first, then the picker shrinks and the
     * icon slides and turns back over 600 ms.
     */
    protected void collapseMood() {
        AnimatorSet animSet = new AnimatorSet();
        // The start offset is recomputed from the current widths, so it matches where expandMood
        // left the icon only if those widths have not changed since.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(moodIcon, "translationX", -(moodLayout.getWidth() / 2 - moodIcon.getWidth() / 2 + AppUtils.dipToPx(
                getActivity(), 10)), 0);
        transAnim.setDuration(600L);
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(moodChildLayout, "alpha", 0, 0);
        alphaAnim2.setDuration(600L);
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(moodLayout, "scaleX", 1, 0);
        alphaAnim1.setDuration(600L);

        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(moodIcon, "rotation", 45f, 0);
        rotateAnim.setDuration(600L);
        ViewHelper.setPivotX(moodIcon, moodIcon.getWidth() / 2);
        ViewHelper.setPivotY(moodIcon, moodIcon.getHeight() / 2);
        animSet.playTogether(transAnim, alphaAnim1, rotateAnim, alphaAnim2);

        moodIcon.setEnabled(false);
        moodExpanded = false;

        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(moodChildLayout, "alpha", 1, 0);
        hideAnim.setDuration(500L);

        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.playSequentially(hideAnim, animSet);
        animSet2.start();

        animSet2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            // At the end the picker is hidden again, the icon works again, and the share tip
            // opens; because submitMood also collapses, choosing a mood always leads to this tip.
            @Override
            public void onAnimationEnd(Animator animation) {
                moodLayout.setVisibility(View.INVISIBLE);
                moodIcon.setEnabled(true);
                showMoodPop();

            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    protected void expandCharity() {
        charityLayout.setVisibility(View.VISIBLE);

        AnimatorSet animSet = new AnimatorSet();
        // Charity mirrors mood: its icon slides right by the same formula and turns -45 degrees
        // instead of 45.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(charityIcon, "translationX", 0, charityLayout.getWidth() / 2 - charityIcon.getWidth() / 2
                + AppUtils.dipToPx(getActivity(), 10));
        transAnim.setDuration(600L);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(charityIcon, "rotation", 0, -45f);
        rotateAnim.setDuration(600L);

        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(charityLayout, "scaleX", 0, 1);
        alphaAnim1.setDuration(600L);

        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(charityChildLayout, "alpha", 0, 0);
        alphaAnim2.setDuration(600L);

        ViewHelper.setPivotX(charityIcon, charityIcon.getWidth() / 2);
        ViewHelper.setPivotY(charityIcon, charityIcon.getHeight() / 2);
        animSet.playTogether(transAnim, alphaAnim1, rotateAnim, alphaAnim2);

        charityIcon.setEnabled(false);
        charityExpanded = true;

        ObjectAnimator showAnim = ObjectAnimator.ofFloat(charityChildLayout, "alpha", 0, 1);
        showAnim.setDuration(500L);

        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.playSequentially(animSet, showAnim);
        animSet2.start();

        animSet2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                charityIcon.setEnabled(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    /**
     * Mirrors collapseMood for the charity picker: fade the items first, then shrink, then hide
     * the picker and show the charity share tip.
     */
    protected void collapseCharity() {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(charityIcon, "translationX", charityLayout.getWidth() / 2 - charityIcon.getWidth() / 2 + AppUtils.dipToPx(
                getActivity(), 10), 0);
        transAnim.setDuration(600L);

        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(charityChildLayout, "alpha", 0, 0);
        alphaAnim2.setDuration(600L);

        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(charityLayout, "scaleX", 1, 0);
        alphaAnim1.setDuration(600L);

        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(charityIcon, "rotation", -45f, 0);
        rotateAnim.setDuration(600L);
        ViewHelper.setPivotX(charityIcon, charityIcon.getWidth() / 2);
        ViewHelper.setPivotY(charityIcon, charityIcon.getHeight() / 2);
        animSet.playTogether(transAnim, alphaAnim1, rotateAnim, alphaAnim2);

        charityIcon.setEnabled(false);
        charityExpanded = false;

        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(charityChildLayout, "alpha", 1, 0);
        hideAnim.setDuration(500L);

        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.playSequentially(hideAnim, animSet);
        animSet2.start();

        animSet2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                charityLayout.setVisibility(View.INVISIBLE);
                charityIcon.setEnabled(true);
                showCharityPop();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    /**
     * moodPopView is also bound in initViews from the page layout, so showMoodPop inflates a new
     * view only when that lookup found nothing.
     */
    private View moodPopView;
    private View charityPopView;

    /**
     * A new TipPopupWindow is built on every call, anchored to moodIcon over the activity's decor
     * view, while the content view is reused.
     */
    protected void showMoodPop() {
        if (moodPopView == null) {
            moodPopView = getActivity().getLayoutInflater().inflate(R.layout.xiuxing_health_chan_pop_layout, null, false);
        }
        final TipPopupWindow popupWindow = new TipPopupWindow(getActivity(), getActivity().getWindow().getDecorView(), moodIcon, moodPopView);
        popupWindow.show();
        // The click listener is set again on each call, so it always dismisses the popup created
        // by this call.
        moodPopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "dailymood", "分享");
                Navigator.openPostPublish(getActivity(), 5, "生活感悟", 1);
                popupWindow.dismiss();
            }
        });
    }

    protected void showCharityPop() {
        // The charity tip reuses the same pop layout; its text is changed to the charity share
        // string only once, when the view is first inflated.
        if (charityPopView == null) {
            charityPopView = getActivity().getLayoutInflater().inflate(R.layout.xiuxing_health_chan_pop_layout, null, false);
            TextView textView = (TextView) charityPopView.findViewById(R.id.xiuxing_health_chan_pop_text);
            textView.setText(getString(R.string.xiuxing_health_charity_share));
        }
        final TipPopupWindow popupWindow = new TipPopupWindow(getActivity(), getActivity().getWindow().getDecorView(), charityIcon, charityPopView);
        popupWindow.show();
        charityPopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "dailygood", "分享");
                Navigator.openPostPublish(getActivity(), 11, "日行一善", 2);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Maps each picker item to its type (mood 1 to 5, charity 1 to 4), submits it, and sends an
     * analytics event named after the picker, with the item label; unknown ids return before any
     * event is sent.
     */
    private OnClickListener moodCharityClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String afname = "";
            String laville = "";
            if (v.getId() == R.id.xiuxing_health_mood_1) {
                submitMood(1);
                afname = "dailymood";
                laville = "开心";
            } else if (v.getId() == R.id.xiuxing_health_mood_2) {
                submitMood(2);
                afname = "dailymood";
                laville = "不开心";
            } else if (v.getId() == R.id.xiuxing_health_mood_3) {
                submitMood(3);
                afname = "dailymood";
                laville = "愤怒";
            } else if (v.getId() == R.id.xiuxing_health_mood_4) {
                submitMood(4);
                afname = "dailymood";
                laville = "悲伤";
            } else if (v.getId() == R.id.xiuxing_health_mood_5) {
                submitMood(5);
                afname = "dailymood";
                laville = "喜悦";
            } else if (v.getId() == R.id.xiuxing_health_charity_1) {
                submitCharity(1);
                afname = "dailygood";
                laville = "快乐工作";
            } else if (v.getId() == R.id.xiuxing_health_charity_2) {
                submitCharity(2);
                afname = "dailygood";
                laville = "关爱他人";
            } else if (v.getId() == R.id.xiuxing_health_charity_3) {
                submitCharity(3);
                afname = "dailygood";
                laville = "节约食物";
            } else if (v.getId() == R.id.xiuxing_health_charity_4) {
                submitCharity(4);
                afname = "dailygood";
                laville = "恭敬谦让";
            } else {
                return;
            }
            MobclickAgent.onEvent(getActivity(), afname, laville);
        }
    };

    /**
     * 提交心情
     * 
     * @param moodType
     *            1.开心； 2.不开心； 3.愤怒； 4.悲伤； 5.喜悦
     */
    protected void submitMood(int moodType) {
        // The picker collapses before the server answers, so the share tip appears whether or not
        // the post later succeeds.
        collapseMood();
        getAppContext().postMood(moodType, new SelectionListener<BaseEntity>() {

            @Override
            public void onItemSelected(BaseEntity obj) {
                // Replies after the fragment has left its activity are dropped; on success a
                // forced reload fetches the new score and the host is told through onRefresh.
                if (!isAdded()) return;
                loadHealthInfo(true);
                if (healthCountCallback != null) {
                    healthCountCallback.onRefresh();
                }
            }

            @Override
            public void onItemChanged(int position) {
                // onItemChanged reports the failure path here, and it only shows a toast; the mood
                // icon is not reset.
                if (!isAdded()) return;
                Navigator.showToast(getActivity(), getString(R.string.xiuxing_health_mood_pub_error));
            }
        });
    }

    /**
     * 上传日行一善的数据
     * 
     * @param charityType
     *            1.快乐工作; 2.关爱他人; 3.节约食物; 4.恭敬谦让
     */
    protected void submitCharity(int charityType) {
        collapseCharity();
        getAppContext().postCharity(charityType, new SelectionListener<BaseEntity>() {
            @Override
            public void onItemSelected(BaseEntity obj) {
                if (!isAdded()) return;
                loadHealthInfo(true);
                if (healthCountCallback != null) {
                    // Charity success is reported to the host through onLoadMore, while mood
                    // success uses onRefresh.
                    healthCountCallback.onLoadMore();
                }
            }

            @Override
            public void onItemChanged(int position) {
                if (!isAdded()) return;
                Navigator.showToast(getActivity(), getString(R.string.xiuxing_health_charity_pub_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every handled tap ends with one analytics event under "tab-chan", labelled by the area
        // tapped; ids not listed return with no event.
        String afname = "tab-chan";
        String laville = "";
        if (v.getId() == R.id.xiuxing_health_chan_mood_icon) { // 心情
            // Once today's mood is known to be set, a toast explains it and the picker stays shut;
            // charity has no such check and can always be opened.
            if (healthInfo != null && healthInfo.getMoodType() != 0) {
                Navigator.showToast(getActivity(), getString(R.string.xiuxing_health_mood_tip));
                return;
            }
            if (moodExpanded) {
                collapseMood();
            } else {
                expandMood();
            }
            laville = "每日心情";
        } else if (v.getId() == R.id.xiuxing_health_chan_charity_icon) { // 日行一善
            if (charityExpanded) {
                collapseCharity();
            } else {
                expandCharity();
            }
            laville = "日行一善";
        } else if (v.getId() == R.id.xiuxing_health_chan_lesson_layout) { // 今日健康功课
            Intent intent = new Intent(getActivity(), TodayLessonsActivity.class);
            startActivity(intent);
            laville = "今日健康功课";
        } else if (v == circleView) { // 健康指数
            // The score screen opens only after a reply has arrived, but the analytics event below
            // still fires when healthInfo is null.
            if (healthInfo != null) {
                Intent intent = new Intent(getActivity(), HealthQuestionResultActivity.class);
                intent.putExtra("health_score", healthInfo.getScore());
                // The score goes as "health_score" next to a fixed "health_score_source" of 2.
                intent.putExtra("health_score_source", 2);
                startActivity(intent);
            }
            laville = "健康指数";
        } else {
            return;
        }
        MobclickAgent.onEvent(getActivity(), afname, laville);
    }
    
    /**
     * 开启显示个人小气泡
     */
    public void checkPersonNotify() {
        // The last tip time is stored per user name under one key; -1 means this user has never
        // seen the tip.
        SharedPreferences p = getActivity().getSharedPreferences("health_config", Context.MODE_PRIVATE);
        long lastNotifyTime = p.getLong("notify_person_time" + userInfo.getUserName(), -1);
        
        Editor putLong;
        if (lastNotifyTime == -1) {
            animatePersonTip();
            putLong = p.edit().putLong("notify_person_time" + userInfo.getUserName(), System.currentTimeMillis());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastNotifyTime);
            int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
            int lastMonth = calendar.get(Calendar.MONTH);
            int lastYear = calendar.get(Calendar.YEAR);
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentYear = calendar.get(Calendar.YEAR);
            // Any later calendar day counts: from day 365 of one year to day 1 of the next, the
            // day and month differences are negative but the year difference is 1, so the tip
            // shows; a second call on the same day finds all three differences at 0 and returns
            // without writing.
            if (currentDay - lastDay >= 1 || currentMonth - lastMonth >= 1 || currentYear - lastYear >= 1) {
                animatePersonTip();
                putLong = p.edit().putLong("notify_person_time" + userInfo.getUserName(), now);
            } else {
                return;
            }
        }
        // commit writes at once, so a second call later in the same day already sees today's time.
        putLong.commit();
        
    }

    /**
     * Runs three stages in order: a 3000 ms wait at alpha 0, a 2000 ms slide in from -2000 px
     * while fading in, and then a 4000 ms fade out; alpha1's 6000 ms start delay keeps the tip on
     * screen before it fades.
     */
    protected void animatePersonTip() {
        personLayout.setVisibility(View.VISIBLE);
        
        // Animating alpha from 0 to 0 does nothing visible, so the layout stays hidden for the
        // first 3000 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(personLayout, "alpha", 0 , 0);
        alpha.setDuration(3000l);        // 停留
        
        AnimatorSet enter = new AnimatorSet();
        enter.playTogether(ObjectAnimator.ofFloat(personLayout, "translationX", -2000 , 0), ObjectAnimator.ofFloat(personLayout, "alpha", 0, 1));
        enter.setDuration(2000l);
        
        AnimatorSet exit = new AnimatorSet();
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(personLayout, "alpha", 1, 0);
        exit.playTogether(alpha1);
        // The set's duration replaces the fade's own duration, and the layout is still VISIBLE at
        // alpha 0 when the animation ends.
        exit.setDuration(4000l);
        alpha1.setStartDelay(6000l);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(alpha, enter, exit);
        animatorSet.start();
    }
}
