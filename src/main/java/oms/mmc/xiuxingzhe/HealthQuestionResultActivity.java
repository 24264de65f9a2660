/*
 * Displays a health score taken from the intent as a number, an animated ring and one of four
 * titled verdicts, and offers share and continue actions. The "health_score_source" extra picks
 * the mode. With 1, the value the quiz passes, the continue button is shown and leaving returns
 * 802 with an intent, which the quiz treats as completion. With any other value, start and the tip
 * are hidden, a back button is shown, and no result is returned.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.view.RingDrawable;

public class HealthQuestionResultActivity extends BaseXXZMMCActivity implements View.OnClickListener {

    private Button startButton;
    private Button shareButton;
    private Button backButton;
    private TextView contentView;
    private TextView bottomTipView;
    private TextView titleView;
    private ImageView circleView;
    private RingDrawable ringDrawable;
    private TextView scoreView;
    private int score;
    private int source;
    private UserInfo userInfo;

    protected void initViews() {
        circleView = (ImageView) findViewById(R.id.xiuxing_health_question_circle);

        // Builds a white ring on a transparent background; showResult later animates its progress.
        ringDrawable = new RingDrawable.Builder()
                .setRingSize(getResources().getDimensionPixelSize(R.dimen.xiuxing_health_circle_ring_size))
                .setArcColor(getResources().getColor(android.R.color.white))
                .setBgColor(getResources().getColor(android.R.color.transparent))
                .build();
        circleView.setImageDrawable(ringDrawable);

        titleView = (TextView) findViewById(R.id.xiuxing_health_question_result_title);

        contentView = (TextView) findViewById(R.id.xiuxing_health_question_result_content);

        scoreView = (TextView) findViewById(R.id.xiuxing_health_question_score);

        bottomTipView = (TextView) findViewById(R.id.xiuxing_health_question_result_bottom_tip);

        startButton = (Button) findViewById(R.id.xiuxing_health_question_result_start);

        shareButton = (Button) findViewById(R.id.xixuing_health_question_result_share);

        backButton = (Button) findViewById(R.id.xixuing_health_question_result_back);

        startButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Animates the drawable's "progress" property from 0 to toProgress over 1.5 seconds with
     * ease-in-out. The property is looked up by name at runtime, so RingDrawable needs a matching
     * setter. The set holds a single animator.
     */
    protected void animateRing(float toProgress) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(ringDrawable, "progress", new float[]{0.0F, toProgress});
        animator.setDuration(1500L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(new Animator[]{animator});
        animatorSet.start();
    }

    protected void showResult() {
        scoreView.setText(String.valueOf(score));
        // Casting before dividing keeps the fraction: a score of 65 gives 0.65 rather than the 0
        // that integer division would give.
        animateRing((float) score / 100);
        // Tiers by score: above 72 is verdict 1, 63 to 72 is verdict 2, 53 to 62 is verdict 3, and
        // below 53 is verdict 4. For example, 72 falls in tier 2 and 53 in tier 3.
        if (score > 72) {
            titleView.setText(R.string.xiuxing_health_question_result_1_title);
            contentView.setText(R.string.xiuxing_health_question_result_1_content);
        } else if (score >= 63) {
            titleView.setText(R.string.xiuxing_health_question_result_2_title);
            contentView.setText(R.string.xiuxing_health_question_result_2_content);
        } else if (score >= 53) {
            titleView.setText(R.string.xiuxing_health_question_result_3_title);
            contentView.setText(R.string.xiuxing_health_question_result_3_content);
        } else if (score < 53) {
            titleView.setText(R.string.xiuxing_health_question_result_4_title);
            contentView.setText(R.string.xiuxing_health_question_result_4_content);
        }
        // Source 1 is the fresh-result mode reached from the quiz. Otherwise the start button and
        // tip are removed and only the back button remains.
        if (source == 1) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            bottomTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the start button and the back key. With source 1, the non-null intent is what makes
     * the quiz finish with 802; otherwise no result is set.
     */
    protected void finishWithResult() {
        if (source == 1) {
            Intent intent = new Intent(this, HealthQuestionActivity.class);
            setResult(802, intent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xiuxing_health_question_result_start) {
            finishWithResult();
            MobclickAgent.onEvent(getActivity(), "jiankangceshi", "开始修行");
        } else if (view.getId() == R.id.xixuing_health_question_result_share) {
            Bitmap bitmap = ShareUtil.captureScreen(this);
            // The share link carries the current user's name, and the bitmap is a capture of this
            // screen taken just before sharing.
            String shareUrl = String.format("http://share.example/index.php?m=Index&a=healthScoreShard&username=%1$s", userInfo.getUserName());
            String content = getString(R.string.xiuxing_health_score_share_content);
            String title = getString(R.string.xiuxing_health_score_share_title);
            ShareUtil.share(getActivity(), bitmap, title, content, shareUrl);
        } else if (view.getId() == R.id.xixuing_health_question_result_back) {
            // Finishes without setting a result; this button is only visible when source is not 1.
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_health_question_result_layout);
        userInfo = UserManager.getInstance().getUserInfo();
        Intent intent = getIntent();
        // A missing score shows as 0 and falls in the lowest tier; a missing source counts as 1.
        score = intent.getIntExtra("health_score", 0);
        source = intent.getIntExtra("health_score_source", 1);
        initViews();
        showResult();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back also goes through finishWithResult, so a quiz caller still receives its
            // completion result; super then handles the key.
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
