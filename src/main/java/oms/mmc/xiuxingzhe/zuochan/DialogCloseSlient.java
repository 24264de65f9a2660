/*
 * Screen that lets the user silence the phone and switch airplane mode, and also holds a checkbox
 * stored in shared preferences. onResume calls refreshState, which reads the system volume and
 * airplane mode and redraws both switch icons through updateIcons. onClick flips the chosen
 * switch, applies it through CommonUtils and redraws. voiceOn and flightOn are the shared state;
 * true means silenced or in airplane mode, and shows open_icon.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.DebugLog;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class DialogCloseSlient extends BaseZuoChanDialog implements View.OnClickListener {
    ImageView closeView;
    ImageView voiceView;
    ImageView flightView;
    ImageView noticeView;
    AudioManager audioManager;
    /**
     * True means silent; a click that makes it true mutes the ringer.
     */
    boolean voiceOn;
    boolean flightOn;

    DialogCloseTimer closeTimer;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void bindViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        voiceView = (ImageView) findViewById(R.id.iv_voice);
        voiceView.setOnClickListener(this);

        flightView = (ImageView) findViewById(R.id.iv_flight);
        flightView.setOnClickListener(this);

        noticeView = (ImageView) findViewById(R.id.iv_notice);
        noticeView.setOnClickListener(this);
    }

    private void refreshState() {
        // Runs on every resume, so returning from system settings redraws the switches from the
        // current device state.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        DebugLog.log("DialogCloseSlient", "系统音量 max=" + max + " current=" + current);
        // voiceOn is only raised here, never cleared, so a nonzero volume keeps whatever value it
        // held before.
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
        // Flips voiceOn first, then mutes if it became true and restores sound if it became false.
        // For example, a click from false calls muteRinger.
        if (id == R.id.iv_voice) {
            voiceOn = !voiceOn;
            if (voiceOn) {
                CommonUtils.muteRinger(this);
            } else {
                CommonUtils.openVoice(this);
            }
            updateIcons();
        } else if (id == R.id.iv_flight) {
            // On API 17 and above the switch is not flipped. The user gets a flight-mode tip and a
            // message, and the method returns before updateIcons.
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
        } else if (id == R.id.iv_notice) {
            // Each click inverts the stored "is_show_dialog_slient" value, which defaults to true.
            // A new value of true draws check_nor, and false draws check_sel.
            boolean selected = !SharedPrefs.getBoolean("is_show_dialog_slient", true);
            if (selected) {
                noticeView.setImageResource(R.drawable.check_nor);
            } else {
                noticeView.setImageResource(R.drawable.check_sel);
            }

            SharedPrefs.putBoolean("is_show_dialog_slient", selected);
        } else if (id == R.id.btn_share) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller receives RESULT_OK however the screen is later closed.
        setResult(RESULT_OK);
        setContentView(R.layout.dialog_close_slient);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (closeTimer != null) {
            closeTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * Zero-length countdown whose onFinish closes the screen in its dialog field. That field must
     * be assigned before start.
     */
    class DialogCloseTimer extends CountDownTimer {
        DialogCloseSlient dialog;

        protected DialogCloseTimer() {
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
