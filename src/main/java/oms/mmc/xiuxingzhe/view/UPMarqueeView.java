/*
 * Flips through a list of views one at a time, every 5000 ms, with in and out animations loaded
 * from resources. setViews replaces the children with the given views, gives each a click listener
 * that reports its position to an optional OnItemClickListener, and starts flipping.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class UPMarqueeView extends ViewFlipper {

	private Context context;
	private boolean customDuration = false;
	private int flipInterval = 5000;
	private int animDuration = 500;

	public UPMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		// 设置切换时间间隔
		setFlipInterval(flipInterval);
		// 设置切换时动画滚动速度
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.anim_marquee_in);
		// customDuration starts false, so both animations keep the durations from their resource
		// files.
		if (customDuration) {
			anim.setDuration(animDuration);
		}
		setInAnimation(anim);
		anim = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_out);
		if (customDuration) {
			anim.setDuration(animDuration);
		}
		setOutAnimation(anim);
	}

	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 设置循环滚动的View数组
	 */
	public void setViews(final List<View> views) {
		// Null or empty input leaves the current children flipping untouched.
		if (views == null || views.size() == 0)
			return;
		removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			final int index = i;
			views.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(index, views.get(index));
					}
				}
			});
			// addView refuses a child that already has a parent, so a view still held elsewhere is
			// detached first; this clears every child of that parent, not just this view.
			ViewGroup parent = (ViewGroup) views.get(i).getParent();
			if (parent != null)
				parent.removeAllViews();
			addView(views.get(i));
		}
		startFlipping();
	}

}
