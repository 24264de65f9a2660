/*
 * Full-size overlay that switches between a loading panel and a restart panel from one inflated
 * layout. showLoading sets mLoading, so repeat calls do nothing until showRestart or hide clears
 * it. hide hides the whole view without touching the inner panels.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class LoadingDataView extends LinearLayout {
	private OnClickListener mRestartListener;
	private ViewGroup mRestartLayout;
	private ViewGroup mLoadingLayout;
	private Button mRestartButton;
	private boolean mLoading = false;
	
	public LoadingDataView(Context context) {
		super(context);
		initView(context);
	}

	public LoadingDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public LoadingDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Hidden until a show method runs.
		this.setVisibility(View.GONE);
		setBackgroundColor(Color.parseColor("#f7efce"));
		// These FrameLayout params fill the parent only when that parent is a FrameLayout.
		this.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this as parent but not attached, so the root gets layout params for this
		// LinearLayout before addView.
		View v = inflater.inflate(R.layout.xiuxing_qiuyuan_main_loadingdataview, this, false);
		addView(v);
		mRestartLayout = (ViewGroup) v.findViewById(R.id.xiuxing_qiuyuan_restart_layout);
		mLoadingLayout = (ViewGroup) v.findViewById(R.id.xiuxing_qiuyuan_loading_anim_layout);
		mRestartButton = (Button) v.findViewById(R.id.xiuxing_qiuyuan_restart_btn);
	}

	public void showLoading() {
		// The loading panel is already showing, so the visibility changes are skipped.
		if (mLoading) return;
		this.setVisibility(View.VISIBLE);
		mRestartLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoading = true;
	}
	
	public void showRestart() {
		mLoading = false;
		this.setVisibility(View.VISIBLE);
		mRestartLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
		mLoading = false;
	}
	
	public void setRestartListener(OnClickListener l) {
		mRestartListener = l;
		// A null listener leaves whatever listener the button already had.
		if (mRestartListener != null) {
			mRestartButton.setOnClickListener(mRestartListener);
		}
	}
}
