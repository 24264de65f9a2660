/*
 * Builds and shows a vertical popup menu whose rows slide and fade in one after another. A Builder
 * stores width, height, items and offsets into a fresh popup, and create runs buildContent, which
 * needs all four set first. showAtLocation then plays the enter animation, and close plays the
 * exit animation before dismissing. The closing flag lets callers see whether an exit is under
 * way.
 */
package oms.mmc.xiuxingzhe.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.core.AppContext;

public class MenuPopup extends PopupWindow {

	private LinearLayout container;
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private float widthScale;
	private float heightScale;

	private MenuItem2[] items;
	private int width;
	private int height;
	private int[] offsets;

	private int textColor = 0xFFFFFFFF;
	private boolean closing = false;

	public MenuPopup(Activity activity) {
		super(activity);
		this.context = activity;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// heightScale scales the row padding in buildContent; a 1920-pixel-high screen gives 1.5.
		widthScale = screenWidth / 720f;
		heightScale = screenHeight / 1280f;
	}

	public void buildContent() {
		container = new LinearLayout(context);

		// 整个布局的宽和高
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL);

		LinearLayout ll = new LinearLayout(context);
		// setBackgroundRes finds this inner layout by this id.
		ll.setId(100);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(3, 0, 3, 0);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width, height - 0);

		ll.setLayoutParams(lp2);

		// Rows share the height evenly, less one pixel: height 400 over 4 items gives 99. An empty
		// items array makes this division throw ArithmeticException.
		int itemHeight = (height - 0) / items.length - 1;

		int index = 0;//控制动画延迟

		for (final MenuItem2 item : items) {
			LinearLayout interLayout = new LinearLayout(context);
			interLayout.setOrientation(LinearLayout.HORIZONTAL);
			interLayout.setGravity(Gravity.CENTER);
			// 每个分布的边框
			interLayout.setPadding(0, 0, 0, 0);

			TextView tv = new TextView(context);
			// Labels pass through TextConverter unless the application's network mode is 0.
			tv.setText(((AppContext) context.getApplicationContext()).getNetworkMode() == 0 ? item.getLabel() : TextConverter.convert(item.getLabel()));
			// While textColor keeps its white default, the colour comes from a resource instead.
			tv.setTextColor(textColor == 0xFFFFFFFF ? context.getResources().getColor(R.color.xiuxing_main_bottom_text_nor) : textColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tv.setGravity(Gravity.CENTER);
			// 每个字的盒子
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, itemHeight);
			lp3.leftMargin = 0;
			lp3.rightMargin = 0;
			tv.setLayoutParams(lp3);
			tv.setSingleLine(true);

			tv.setClickable(false);
			tv.setFocusable(false);
			interLayout.setOnClickListener(new View.OnClickListener() {// 设置点击监听
				@Override
				public void onClick(View view) {
					// The listener receives this popup so it can close it; a null listener throws
					// here on click.
					item.getListener().onClick(view, MenuPopup.this);
				}
			});

			interLayout.addView(tv);
			// Each row starts offsets[0] plus the menu width in pixels to the right and slides
			// into place, so offsets needs at least one element.
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, offsets[0] + width, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			// Later rows take longer, which staggers the entrance: 500 ms for the first row, 1000
			// ms for the second, 1500 ms for the third.
			long duration = index * 500 + 500;
			translateAnimation.setDuration(duration);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
			alphaAnimation.setDuration(duration);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(translateAnimation);
			set.addAnimation(alphaAnimation);
			set.setDuration(duration);

			interLayout.startAnimation(set);

			ll.addView(interLayout);
			// 分割线
			if (index != items.length - 1) {
				ImageView iv = new ImageView(context);
				iv.setBackgroundResource(R.drawable.xiuxing_popwindow_line);
				LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(LayoutParams);
				ll.setPadding((int) (11 * heightScale), (int) (20 * heightScale), (int) (11 * heightScale), (int) (20 * heightScale));
				ll.addView(iv);
			}
			index++;
		}
		container.addView(ll);

		setContentView(container);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		// The transparent drawable keeps the popup window itself invisible behind the content.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		update();
	}

	/**
	 * Call only after create, since the inner layout exists only once buildContent has run.
	 */
	public void setBackgroundRes(int resid, int offsetY) {
		LinearLayout ll = (LinearLayout) container.findViewById(100);
		ll.setBackgroundResource(resid);
	}

	public boolean isClosing() {
		return closing;
	}

	/**
	 * Sets closing at once, so isClosing reports true while the exit animation plays.
	 */
	public void close() {
		closing = true;

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.xiuxing_base_menu_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				// Dismissing is posted to the view's queue, so it runs after the animation
				// callback has returned.
				container.post(new Runnable() {
					@Override
					public void run() {

						dismiss();
					}
				});

			}
		});

		container.startAnimation(animation);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.xiuxing_base_menu_in));

		// Reset so a popup shown again after close reports that it is not closing.
		closing = false;
	}

	public final static class Builder {
		private MenuPopup menu;

		public Builder(Context context) {
			// The context must be an Activity; any other Context fails this cast with
			// ClassCastException.
			menu = new MenuPopup((Activity) context);
		}

		public MenuPopup create() {
			menu.buildContent();
			return menu;
		}

		public void setWidth2(int width) {
			menu.width = width;
		}

		public void setItems(MenuItem2[] menuItem2) {
			menu.items = menuItem2;
		}

		public void setOffsets(int[] offsets) {
			menu.offsets = offsets;
		}

		public void setHeight2(int height) {
			menu.height = height;
		}
	}

	public interface OnMenuItemClickListener {
		void onClick(View view, MenuPopup menu);
	}

	public static class MenuItem2 {
		private int itemId;
		private String label;
		private OnMenuItemClickListener listener;

		public MenuItem2(int itemId, String label, OnMenuItemClickListener listener) {
			this.itemId = itemId;
			this.label = label;
			this.listener = listener;
		}

		public String getLabel() {
			return label;
		}

		public OnMenuItemClickListener getListener() {
			return listener;
		}
	}
}
