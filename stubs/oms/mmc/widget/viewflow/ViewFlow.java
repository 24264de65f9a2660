// Stand-in for the maker's widget library (oms.mmc.widget.viewflow): pages of a list Adapter swiped
// sideways, built on the support ViewPager. setSideBuffer keeps that many pages on each side.
package oms.mmc.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class ViewFlow extends ViewPager {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private AdapterPages pages;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSideBuffer(int pages) {
        setOffscreenPageLimit(Math.max(1, pages));
    }

    public void setAdapter(Adapter adapter) {
        pages = new AdapterPages(adapter);
        setAdapter(pages);
    }

    public void setOnViewSwitchListener(final ViewSwitchListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onSwitched(pages == null ? null : pages.views.get(position), position);
            }
        });
    }

    /** Each adapter item is one page; pages are rebuilt when the adapter's data change. */
    private static class AdapterPages extends PagerAdapter {
        final Adapter adapter;
        final android.util.SparseArray<View> views = new android.util.SparseArray<View>();

        AdapterPages(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = adapter.getView(position, null, container);
            views.put(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            views.remove(position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
