/*
 * Title bar view that inflates a fixed layout with a back image button, left and right text
 * buttons and a center title. Each public setter first chooses which of these are visible and then
 * sets the title text. Every setter here hides both text buttons. By default the back button
 * finishes the hosting Activity, and setBackListenerAndTitle replaces that handler.
 */
package oms.mmc.login.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * app 通用标题栏
 *
 */
public class LoginTitleBar extends FrameLayout {

	protected ImageButton backButton;
	protected Button leftTextButton, rightTextButton;
	protected TextView centerTitle;

	public LoginTitleBar(Context context) {
		super(context);
		initView();
	}

	public LoginTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoginTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// inflate attaches the layout to this FrameLayout, so bindViews can find the children
		// through this view's own findViewById; it must run after inflation.
		inflate(getContext(), R.layout.linghit_title_layout, this);
		bindViews();
	}

	/**
	 * Takes View visibility constants, applied in order to the back button, left text button,
	 * title and right text button.
	 */
	private void setButtonVisibilities(int left, int leftText, int title, int rightText) {
		backButton.setVisibility(left);
		leftTextButton.setVisibility(leftText);
		centerTitle.setVisibility(title);
		rightTextButton.setVisibility(rightText);
	}

	private void bindViews() {
		final Context context = getContext();
		backButton = (ImageButton) findViewById(R.id.linghit_login_left_back_btn);
		leftTextButton = (Button) findViewById(R.id.linghit_login_left_text_btn);
		rightTextButton = (Button) findViewById(R.id.linghit_login_right_text_btn);
		centerTitle = (TextView) findViewById(R.id.linghit_login_center_text_tv);

		// Fake bold makes the paint draw synthetic bold, so the title and right button look bold
		// whatever the typeface.
		centerTitle.getPaint().setFakeBoldText(true);
		rightTextButton.getPaint().setFakeBoldText(true);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity context can be finished, so in any other context the default
				// back button does nothing.
				if (context != null && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}

	/**
	 * 显示左边按钮和标题,并设置左边按钮的单击事件
	 * 
	 * @param backListener 左边按钮单击事件
	 * @param title 标题
	 */
	public void setBackListenerAndTitle(OnClickListener backListener, String title) {
		setButtonVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
		centerTitle.setText(title);
		// Replaces the default finish-on-back listener set in bindViews.
		backButton.setOnClickListener(backListener);
	}

	/**
	 * 显示左边按钮和中间标题文字
	 * 
	 * @param resId 文字id
	 */
	public void setTitle(int resId) {
		setButtonVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
		centerTitle.setText(resId);
	}

	/**
	 * 显示左边按钮和中间标题文字
	 * 
	 * @param title 文字
	 */
	public void setTitle(String title) {
		setButtonVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
		centerTitle.setText(title);
	}

	/**
	 * 只显示中间标题文字
	 * 
	 * @param resId 文字id
	 */
	public void setTitleOnly(int resId) {
		setButtonVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE);
		centerTitle.setText(resId);
	}

	/**
	 * 只显示中间标题文字
	 * 
	 * @param title 文字
	 */
	public void setTitleOnly(String title) {
		setButtonVisibilities(View.GONE, View.GONE, View.VISIBLE, View.GONE);
		centerTitle.setText(title);
	}
}
