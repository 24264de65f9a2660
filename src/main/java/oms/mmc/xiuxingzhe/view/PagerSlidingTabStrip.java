/*
 * Builds one TextView tab per page of a ViewPager's adapter inside a horizontal LinearLayout, and
 * paints an underline and dividers over them. setViewPager installs an inner listener on the
 * pager, which keeps currentPosition and currentOffset current, restyles tabs on selection and
 * forwards every callback to the listener set on the strip. onDraw reads those two fields to slide
 * the underline between neighbouring tabs. notifyDataSetChanged rebuilds the tabs whenever the
 * adapter or the expand mode changes.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page titles over a ViewPager: tapping a title shows its page, the selected title takes
 * the selected colour, and a bar under it follows the pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view; child index i is the tab for page i, which onDraw and
     * onPageSelected depend on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Receives the pager's callbacks after the strip has handled them, taking the place of a
     * listener set directly on the pager.
     */
    private ViewPager.OnPageChangeListener delegateListener;

    private int currentPosition = 0;
    /**
     * Fraction 0..1 of the way from currentPosition toward the next page, as reported by
     * onPageScrolled.
     */
    private float currentOffset = 0f;
    private int indicatorColor = 0xff666666;
    private int dividerColor = 0x1a000000;
    private int textColor = 0xff666666;
    private int selectedTextColor = 0xff666666;
    private int indicatorHeight;
    private int dividerWidth;
    private int tabPadding;
    private int textSize;
    private boolean shouldExpand = false;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the tab row stretch to full width when the tabs are narrower than the strip, which
        // the weighted layout of shouldExpand needs.
        setFillViewport(true);
        // Scroll views skip onDraw by default; without this the underline and dividers would never
        // be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        // At least one pixel, so dividers stay visible on low-density screens.
        dividerWidth = (int) Math.max(1, density);
        tabPadding = (int) (20 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Replaces any listener already on the pager, which is why callers pass theirs through
        // setOnPageChangeListener.
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    public void notifyDataSetChanged() {
        // Clearing first keeps old tabs from piling up; with no pager or adapter the strip is left
        // empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Syncs to the pager so the selected colour and underline match its current page after a
        // rebuild.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the pager, which then calls onPageSelected to restyle and scroll
                // the strip.
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // In expand mode each tab gets zero width and equal weight, so all tabs share the row
        // evenly; otherwise each tab wraps its text.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Only the tab at currentPosition gets the selected colour; onPageScrolled also moves
            // currentPosition, so a restyle during a swipe follows the page under the finger.
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        // Blends the underline edges toward the next tab. For example, offset 0.25 with the
        // current tab at 0..100 and the next at 100..220 gives left 25 and right 130. The last tab
        // has no neighbour, so it is skipped.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Draws one divider after each tab but the last, spanning the middle half of the height.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + dividerWidth, height * 3 / 4, paint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Updates the position without restyling the tab texts; text colours change only when
            // a page is selected.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentOffset = 0f;
            updateTabStyles();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls so the selected tab sits a third of the way in from the left. For
                // example, a tab at 600 in a strip 900 wide scrolls to 300. The scroll view limits
                // targets below zero to its start.
                smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
            }
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }

    public void setIndicatorColorResource(int resId) {
        // Takes a colour resource id, unlike setSelectedTextColor, which takes a colour value.
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    /**
     * The size is in pixels and is applied as COMPLEX_UNIT_PX to every tab.
     */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        // Tabs are rebuilt because the layout params chosen in addTab depend on this flag.
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }
}
