/*
 * Lets the user name the circle they most want to follow and sends that text through the feedback
 * API. The layout is inflated in onCreate, and initViews routes taps on the submit button and the
 * text field to onClick. Non-empty text with a network available goes to uploadCircle, which
 * starts the request and shows a progress dialog. uploadCallback dismisses the dialog, then either
 * reveals the tip image or shows a failure toast. Tapping the text field plays the hide animation,
 * which makes the tip invisible when it ends.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import oms.mmc.config.ChannelInfo;
import oms.mmc.util.AppVersion;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;

/**
 * 最想关注的圈子
 */
public class CircleLoveActivity extends BaseXXZMMCActivity implements View.OnClickListener {

	private ImageView tipView;
	private EditText contentEdit;
	private Button submitButton;
	private float tipHeight;
	private ProgressDialog progressDialog;
	
	protected void initViews() {
		tipView = (ImageView) findViewById(R.id.xiuxing_circle_love_layout_tip);
		contentEdit = (EditText) findViewById(R.id.xiuxing_circle_love_layout_edit);
		submitButton = (Button) findViewById(R.id.xiuxing_circle_love_layout_btn);
		submitButton.setOnClickListener(this);
		contentEdit.setOnClickListener(this);
		// Height of the tip view as read during onCreate; playShowAnimation only logs it.
		tipHeight = tipView.getHeight();
	};

	protected void uploadCircle(String content) {
		// The fixed prefix marks this feedback entry as a circle request, e.g. "abc" is sent as
		// "最想关注的圈子_abc".
		String text = "最想关注的圈子_" + content;
		// Besides the user id and text, the request carries the channel, network type, device
		// model and version code; the two nulls fill fields this screen does not use.
		ApiService.feedback(UserManager.getInstance().getUserId(), text, null, null, ChannelInfo.getChannel(getActivity()), NetworkUtil.getNetworkType(getActivity()), NetworkUtil.getDeviceModel(), String.valueOf(AppVersion.getVersionCode(getActivity())), uploadCallback);
		// Shown after the request is started; uploadCallback dismisses it.
		progressDialog = ProgressDialog.show(this, getString(R.string.xiuxing_submit_ing), getString(R.string.wait), true);
	};
	
	protected ResultCallback<BaseData> uploadCallback = new ResultCallback<BaseData>() {

		@Override
		public void onResult(BaseData result) {
			// Status 1 is the only success; success shows the tip before the animation runs.
			if (result.getStatus() == 1) {
				tipView.setVisibility(View.VISIBLE);
				playShowAnimation();
			} else {
				result.getStatus();
				Navigator.showToast(getActivity(),getString(R.string.xiuxing_upload_failure));
			}
			// Dismissed on both success and failure.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onSetupTopBar(MMCTopBarView topbarView) {
		super.onSetupTopBar(topbarView);
		// Inflated without a parent because it is added to the top bar's left layout by hand
		// below.
		View topView = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
		((TextView)topView.findViewById(R.id.xiuxing_app_title_text)).setText(getString(R.string.xiuxing_circle_love_layout_title));
		topbarView.getLeftLayout().addView(topView);
	}
	
	protected void playShowAnimation() {
		Logger.d("circle-->"+tipHeight);
		ObjectAnimator showAnim = ObjectAnimator.ofFloat(tipView, "", new float[] {});
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(showAnim);
		animSet.setStartDelay(100);
		animSet.setDuration(1000);
		animSet.start();
		animSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
	}

	protected void playHideAnimation() {
		ObjectAnimator showAnim = ObjectAnimator.ofFloat(tipView, "", new float[] {});
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(showAnim);
		animSet.setStartDelay(100);
		animSet.setDuration(1000);
		animSet.start();
		animSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Only this listener acts: the tip goes invisible once the 100 ms delay and 1000
				// ms run have passed.
				tipView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.xiuxing_circle_love_layout_btn) {
			String content = contentEdit.getText().toString();
			// Empty text gets a toast. Without a network the upload is skipped and a toast is
			// shown.
			if (!TextUtils.isEmpty(content)) {
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					Navigator.showToast(getActivity(), getString(R.string.net_error_title));
					return;
				}
				uploadCircle(content);
			} else {
				Navigator.showToast(getActivity(), getString(R.string.xiuxing_feedback_content_empty_tip));
			}
		} else if (v.getId() == R.id.xiuxing_circle_love_layout_edit) {
			// Tapping the text field hides the tip that a successful upload revealed.
			playHideAnimation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_circle_love_layout);
		initViews();
	}

}
