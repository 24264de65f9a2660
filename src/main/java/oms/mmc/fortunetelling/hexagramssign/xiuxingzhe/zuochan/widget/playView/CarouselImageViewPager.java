/*
 * Horizontal image carousel: a ViewPager over caller-supplied views, with a strip of dot
 * ImageViews along its bottom edge and a background thread that turns pages on a timer.
 * setViewPagerViews starts it all by building one dot per page, installing the adapter and
 * listeners, and starting the thread. The thread and the page-change listener share currentPage,
 * the next index to show, and touches on the pager toggle autoPlayEnabled to pause the timer. Page
 * switches reach the UI thread through handler, and setting running to false ends the thread's
 * loop.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.widget.playView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.R;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;

/**
 * An image carousel view with bottom dots
 *
 */
public class CarouselImageViewPager extends LinearLayout implements Runnable {
	
	public interface OnPageChangedListener {
		public void onPageChanged(int currentPage);
	}
	
	private ImageView.ScaleType scaleType;
	private float dotsViewHeight;
	private float dotsSpacing;
	private float dotsBgAlpha;
	private Drawable dotsIcon;// 底部ImageView
	private Drawable blurImage;
	private Drawable dotsBackground;
	
	private Context context;
	
	OnPageChangedListener onPageChangedListener;
	
	private ViewPager viewPager;
	
	private LinearLayout dotsContainer;
	
	private List<View> pageViews;
	
	private int currentPage = 0;
	
	private boolean autoPlayEnabled = true;
	
	private int autoPlayInterval = 12 * 1000;
	
	private ImageView dotView;
	
	private ImageView selectedDot;
	
	private ImageView[] dots = new ImageView[10];
	
	public boolean running = true;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the view. The
	 * timer thread passes the target page in msg.what, and the page switch runs on that bound
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	public CarouselImageViewPager(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CarouselImageViewPager, 0, 0);
		try {
			dotsViewHeight = a.getDimension(R.styleable.CarouselImageViewPager_dotsViewHeight, 40);
			dotsSpacing = a.getDimension(R.styleable.CarouselImageViewPager_dotsSpacing, 2);
			// Used as a 0–1 fraction; the default 0.5 becomes alpha 127 after the multiply by 255
			// in initViews.
			dotsBgAlpha = a.getDimension(R.styleable.CarouselImageViewPager_dotsBgAlpha, 0.5f);
			dotsIcon = a.getDrawable(R.styleable.CarouselImageViewPager_dotsIcon);
			blurImage = a.getDrawable(R.styleable.CarouselImageViewPager_dotsBlurImage);
			dotsBackground = a.getDrawable(R.styleable.CarouselImageViewPager_dotsBackground);
		} finally {
			a.recycle();
		}
		initViews();
	}

	/**
	 * Initializes the content
	 * 初始化用于绘画的内容
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		viewPager = new ViewPager(getContext());
		dotsContainer = new LinearLayout(getContext());
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The pager must be child 0 and the dots container child 1, because onLayout fetches them
		// by those indexes.
		addView(viewPager, params);
		
		if(dotsBackground != null) {
			dotsBackground.setAlpha((int) (dotsBgAlpha * 255));
			dotsContainer.setBackground(dotsBackground);
		}
		params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, CommonUtils.dpToPx(context, 40f));
		dotsContainer.setGravity(Gravity.CENTER);
		addView(dotsContainer, params);
	}

	/**
	 * Initializes the 介绍部分的底部按钮点
	 */
	private void createDots(int count) {
		// Dots are stored in the fixed ten-slot array, so at most ten pages fit.
		for (int i = 0; i < count; i++) {
			dotView = new ImageView(getContext());

			int paddingPx = CommonUtils.dpToPx(context,40f);
			// Each dot is a 40dp square with 40dp of left and right padding. Every dot uses the
			// same transparent image, and the first one becomes selectedDot.
			dotView.setLayoutParams(new LayoutParams(paddingPx, paddingPx));
			dotView.setPadding(paddingPx, 0, paddingPx, 0);
			Log.d("test", "imageView::" + dotView);
			Log.d("test", "imageViews[i]::" + dots[i]);
			dots[i] = dotView;
			if (i == 0) {
				dots[i].setImageResource(R.color.transparent);
				selectedDot = dots[i];
			} else {
				dots[i].setImageResource(R.color.transparent);
			}
			dotsContainer.addView(dots[i]);
		}

	}
	
	public OnPageChangedListener getOnPageChangedListener() {
		return onPageChangedListener;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The pager always fills the view; the dots strip is placed again only when the bounds
		// change, as a band dotsViewHeight tall along the bottom.
		getChildAt(0).layout(0, 0, getWidth(), getHeight());
		if(changed) {
			View dotsView = getChildAt(1);
			dotsView.measure(r - l, (int) dotsViewHeight);
			dotsView.layout(0, getHeight() - (int) dotsViewHeight, getWidth(), getHeight());
		}
	}
	
	@Override
	public void run() {
		while (running) {
			if (autoPlayEnabled) {
				handler.sendEmptyMessage(currentPage);
				// Wraps back to page 0 after the last page. pageViews must be set and non-empty
				// before this runs, since its size is the divisor.
				currentPage = (currentPage + 1) % pageViews.size();
				try {
					Thread.sleep(autoPlayInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();  
				}
			}
		}
	}
	
	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}
	
	/**
	 * Sets the content views to show
	 * @param pageViews
	 */
	public void setViewPagerViews(List<View> pageViews)
			
	{
		this.pageViews = pageViews;
		createDots(pageViews.size());
		viewPager.setAdapter(new CarouselPagerAdapter((List<View>) pageViews, scaleType));
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						// Points the timer at the page after the one just shown, so auto-advance
						// resumes from the user's position; with 3 pages, selecting page 2 sets
						// currentPage to 0.
						currentPage = (arg0 + 1) % pageViews.size();

						selectDot(arg0);
						if (onPageChangedListener != null) {
							onPageChangedListener.onPageChanged(arg0);
						}
					}

					private void selectDot(int position) {
						if (selectedDot != null) {
							selectedDot.setImageResource(R.color.transparent);
						}
						dots[position].setImageResource(R.color.transparent);
						selectedDot = dots[position];
					}
				});
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move pause the timer, while up, cancel and any other action resume it.
				// Returning false leaves the event to the pager's own swiping.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					autoPlayEnabled = false;
					break;
				default:
					autoPlayEnabled = true;
					break;
				}
				return false;
			}
		});
		// Each call starts another timer thread and appends another set of dots, so calling this
		// twice gives two timers and twice the dots.
		new Thread(this).start();
	}
	
}
