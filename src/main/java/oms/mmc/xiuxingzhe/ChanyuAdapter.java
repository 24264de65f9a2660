/*
 * Pages a list of sayings in a ViewPager, building one view per item with its text and two buttons
 * that pass that item to the listener's deleteItem or shareItem. The list is kept by reference, so
 * the owner's additions and removals appear once the pager is told the data changed. Returning
 * POSITION_NONE then makes the pager rebuild every page instead of trying to keep old pages at
 * shifted positions.
 */
package oms.mmc.xiuxingzhe;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxingzhe.bean.ChanyuVo;
import oms.mmc.xiuxingzhe.view.ChanyuActionListener;

/**
 * One page per Zen saying, with delete and share buttons handed to the listener.
 */
class ChanyuAdapter extends PagerAdapter {
    private final Context context;
    private final ChanyuActionListener listener;
    private final List<ChanyuVo> items;

    ChanyuAdapter(Context context, ChanyuActionListener listener, List<ChanyuVo> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Follows the shared list's current size.
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The buttons capture the item itself, not the position, so they still act on the right
        // saying after other items shift.
        final ChanyuVo vo = items.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.chanyu_item, container, false);
        ((TextView) view.findViewById(R.id.chanyu_item_content)).setText(vo.getContent());
        view.findViewById(R.id.chanyu_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteItem(vo);
            }
        });
        view.findViewById(R.id.chanyu_item_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.shareItem(vo);
            }
        });
        // A PagerAdapter must add the page itself. The returned view is the key that
        // isViewFromObject and destroyItem receive later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on every change, since items are inserted and removed anywhere. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
