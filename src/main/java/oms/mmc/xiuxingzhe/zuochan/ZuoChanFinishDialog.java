/*
 * Screen shown after a meditation session. It reports total practice days and the session length,
 * offers silence and airplane-mode switches, and has a share button. bindViews wires clicks to
 * onClick and builds the summary text from RecordDao and the "duration" extra. onResume re-reads
 * device state through refreshState and redraws the switches with updateIcons. voiceOn and
 * flightOn are the state shared by these methods; true means silenced or in airplane mode.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.DebugLog;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.dao.RecordDao;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.util.ShareUtil;

public class ZuoChanFinishDialog extends BaseZuoChanDialog implements View.OnClickListener {
    ImageView closeView;
    ImageView voiceView;
    ImageView flightView;
    Button shareButton;
    AudioManager audioManager;
    boolean voiceOn;
    boolean flightOn;
    TextView noticeView;

    FinishTimer finishTimer;

    private void bindViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        voiceView = (ImageView) findViewById(R.id.iv_voice);
        voiceView.setOnClickListener(this);

        flightView = (ImageView) findViewById(R.id.iv_flight);
        flightView.setOnClickListener(this);

        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        noticeView = (TextView) findViewById(R.id.tv_notice);
        // The summary text is built once here, not on each resume.
        int total = new RecordDao(this).getTotalDay();
        // A missing "duration" extra counts as 0 before formatting.
        String total_duration = CommonUtils.formatSecondsInterval(getIntent().getIntExtra("duration", 0), getApplicationContext());

        // The format gets the day count first and the formatted duration second, so the resource's
        // placeholders must take an integer and then a string, in that order.
        String notiString = String.format(getResources().getString(R.string.zuochan_finish_notice), total, total_duration);

        noticeView.setText(notiString);
    }

    private void refreshState() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        DebugLog.log("ZuoChanFinishActivity", "系统音量 max=" + max + " current=" + current);
        // Raises voiceOn when the volume is 0 and otherwise leaves its earlier value.
        if (current == 0) {
            voiceOn = true;
        }

        flightOn = CommonUtils.isAirplaneModeOn(this);

        updateIcons();
    }

    private void updateIcons() {
        if (voiceOn) {
            voiceView.setImageResource(R.drawable.open_icon);
        } else {
            voiceView.setImageResource(R.drawable.close_icon);
        }

        if (flightOn) {
            flightView.setImageResource(R.drawable.open_icon);
        } else {
            flightView.setImageResource(R.drawable.close_icon);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            finish();
        } else if (id == R.id.iv_voice) {
            // Example: the first click with the volume above 0 moves voiceOn from false to true
            // and mutes the ringer; a second click restores sound.
            voiceOn = !voiceOn;
            if (voiceOn) {
                CommonUtils.muteRinger(this);
            } else {
                CommonUtils.openVoice(this);
            }
            updateIcons();
        } else if (id == R.id.iv_flight) {
            // On API 17 and above the airplane switch is left as is: a tip and a message are
            // shown, and the method returns without redrawing.
            if (Build.VERSION.SDK_INT >= 17) {
                CommonUtils.showFlightModeTip(this);

                String alert = getString(R.string.need_setting_self);
                showMessage(alert);
                return;
            }

            flightOn = !flightOn;
            if (flightOn) {
                CommonUtils.setAirplaneMode(this, true);
            } else {
                CommonUtils.setAirplaneMode(this, false);
            }

            updateIcons();
        } else if (id == R.id.btn_share) {
            // 友盟统计
            MobclickAgent.onEvent(this, "chanzuo", "禅坐分享");

            // Content, title and image URL come from string resources and ShareUtil. None of this
            // session's figures go into the share.
            String content = this.getString(R.string.xiuxing_share_chanzuo_popup_window);
            String title = ShareUtil.getShareTitle(this);
            String imageUrl = getString(R.string.xiuxing_share_url_2);
            ShareUtil.share(this, title, content, imageUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller receives RESULT_OK however the screen is later closed.
        setResult(RESULT_OK);
        setContentView(R.layout.activity_zuochan_finish);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishTimer != null) {
            finishTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * Zero-length countdown whose onFinish closes the screen in its dialog field. That field must
     * be set before start, and onDestroy cancels a timer that is still pending.
     */
    class FinishTimer extends CountDownTimer {
        ZuoChanFinishDialog dialog;

        protected FinishTimer() {
            super(0, 0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            dialog.finish();
        }
    }
}
