/*
 * Shows headline items, parsed from JSON, as pages that scroll in an UPMarqueeView. setData turns
 * the JSON into TouTiao items, makes the view visible and optionally makes the whole view open a
 * link. populateItems then inflates one page per pair of items, wires each row to open its item's
 * link through QiYuanActivity, and hands the pages to the marquee. touchListener gives rows and
 * the root a pressed tint without consuming the touch.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.TouTiao;

public class TouTiaoView extends LinearLayout {

	private Context context;
	private View rootView;
	private UPMarqueeView marqueeView;
	private TextView title1, title2, tag1, tag2;
	private LinearLayout layout1, layout2;
	private List<TouTiao> items;
	List<View> views = new ArrayList<View>();

	public TouTiaoView(Context context) {
		super(context);
		init(context);
	}

	public TouTiaoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouTiaoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void populateItems() {

		views = new ArrayList<View>();
		// Each page holds two items, so five items give pages at i = 0, 2 and 4, the last with
		// only its first row filled.
		for (int i = 0; i < items.size(); i = i + 2) {
			View view = LayoutInflater.from(context).inflate(R.layout.xiuxing_toutiao_layout, null);
			layout1 = (LinearLayout) view.findViewById(R.id.xiuxing_qiuyuan_main_toutiao_1);
			layout2 = (LinearLayout) view.findViewById(R.id.xiuxing_qiuyuan_main_toutiao_2);
			title1 = (TextView) view.findViewById(R.id.xiuxing_main_qiuyuan_toutiao_title1);
			// A marquee-ellipsized TextView scrolls while selected, so setting this does not
			// depend on the title having focus.
			title1.setSelected(true);
			title2 = (TextView) view.findViewById(R.id.xiuxing_main_qiuyuan_toutiao_title2);
			title2.setSelected(true);
			tag1 = (TextView) view.findViewById(R.id.xiuxing_qiuyuan_toutiao_hot_text1);
			tag2 = (TextView) view.findViewById(R.id.xiuxing_qiuyuan_toutiao_hot_text2);
			// The click listeners capture this final item rather than the title and layout fields,
			// which are overwritten on each pass and end up pointing at the last page.
			final TouTiao item = items.get(i);
			title1.setText(item.getTitle());
			String tag = item.getTag();
			if (TextUtils.isEmpty(tag)) {
				tag1.setVisibility(GONE);
			} else {
				tag1.setText(tag);
			}
			layout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openLink(context, item.getLink());
				}
			});
			layout1.setOnTouchListener(touchListener);
			// The second row is only made visible and wired when a second item exists; otherwise
			// it keeps the visibility the inflated layout gives it.
			if (items.size() > i + 1) {
				layout2.setVisibility(VISIBLE);
				final TouTiao item2 = items.get(i + 1);
				title2.setText(item2.getTitle());
				String tag2Str = item2.getTag();
				if (TextUtils.isEmpty(tag2Str)) {
					tag2.setVisibility(GONE);
				} else {
					tag2.setText(tag2Str);
				}
				layout2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openLink(context, item2.getLink());
					}
				});
				layout2.setOnTouchListener(touchListener);
			}
			views.add(view);

		}
		marqueeView.setViews(views);
	}

	/**
	 * Tints the pressed view translucent black and resets it to white on release or cancel,
	 * whatever background it had before; returning false lets the click listener still fire.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(0x40000000);

			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.WHITE);
			}

			return false;
		}
	};

	private void init(Context context) {
		this.context = context;
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Inflating with attachToRoot true returns this view itself, so rootView is this
		// TouTiaoView and the marquee is found among its children.
		rootView = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_toutiao, this, true);
		marqueeView = (UPMarqueeView) rootView.findViewById(R.id.upview1);
	}

	private void openLink(Context context, String link) {
		QiYuanActivity.start(context, link, true, "求愿头条", true);
	}

	public void setData(final String data, final String link) {
		// Empty data, or JSON with no items, returns before the view is shown or any page is
		// built, so earlier pages stay in place.
		if (TextUtils.isEmpty(data))
			return;
		items = new Gson().fromJson(data, new TypeToken<List<TouTiao>>() {
		}.getType());
		if (items.size() == 0)
			return;
		setVisibility(VISIBLE);
		if (!TextUtils.isEmpty(link)) {
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openLink(context, link);
				}
			});
			// Since rootView is this view, the pressed tint covers the whole feed.
			rootView.setOnTouchListener(touchListener);
		}
		populateItems();
	}

}
