package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows a few keywords scattered over the view, each flying in from the centre (ANIMATION_IN) or
 * from outside the view (any other type).
 */
public class KeywordsFlow extends FrameLayout {

	public static final int ANIMATION_IN = 1;
	private static final long DURATION = 800;

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private int keywordColor = Color.DKGRAY;
	private boolean fixedColor = false;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Forgets the keywords added so far; the shown views stay until the next startShow. */
	public void resetKeywords() {
		keywords.clear();
	}

	/** With useColor every keyword gets color; otherwise each gets a random dark colour. */
	public void setKeywordColor(int color, boolean useColor) {
		keywordColor = color;
		fixedColor = useColor;
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	/** Lays the keywords out over the view and animates them in; waits for a layout when unsized. */
	public void startShow(final int animType) {
		if (getWidth() == 0 || getHeight() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (getWidth() > 0 && getHeight() > 0) {
						startShow(animType);
					}
				}
			});
			return;
		}
		removeAllViews();
		int width = getWidth();
		int height = getHeight();
		int rows = Math.max(keywords.size(), 1);
		int rowHeight = height / rows;
		for (int i = 0; i < keywords.size(); i++) {
			TextView text = new TextView(getContext());
			text.setText(keywords.get(i));
			text.setSingleLine(true);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(10));
			text.setTextColor(fixedColor ? keywordColor
					: Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.LEFT);
			// one keyword per row, at a random place along it
			params.leftMargin = random.nextInt(Math.max(width / 2, 1));
			params.topMargin = i * rowHeight + random.nextInt(Math.max(rowHeight / 2, 1));
			addView(text, params);

			float fromX = animType == ANIMATION_IN ? width / 2f - params.leftMargin : (random.nextBoolean() ? -width : width);
			float fromY = animType == ANIMATION_IN ? height / 2f - params.topMargin : 0;
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.addAnimation(new ScaleAnimation(animType == ANIMATION_IN ? 0f : 2f, 1f,
					animType == ANIMATION_IN ? 0f : 2f, 1f));
			set.setDuration(DURATION);
			text.startAnimation(set);
		}
	}
}
