/*
 * Lists provinces read from a string array in simplified Chinese and tracks one selected row.
 * Tapping a row highlights it, moves the old highlight, and reports the choice to two fragments.
 * Index 0 means no region filter: TempleListFragment gets an empty string for it and the province
 * name otherwise. TempleFragment always receives the raw index.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.fragment.TempleFragment;
import oms.mmc.xiuxingzhe.fragment.TempleListFragment;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * Extends the raw type, so getItem returns Object and bindItem must cast.
 */
public class RegionAdapter extends BaseListAdapter {
    private Context context;
    private TempleFragment templeFragment;
    private String[] provinces;
    private TempleListFragment templeListFragment;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selectedIndex = 0;
    public RegionAdapter(Context context,TempleFragment templeFragment,TempleListFragment templeListFragment) {
        this.context = context;
        this.templeFragment = templeFragment;
        this.templeListFragment = templeListFragment;
        // The locale is fixed, so names are read in simplified Chinese whatever the device
        // language is.
        provinces = StringUtils.getLocalizedStringArray(Locale.SIMPLIFIED_CHINESE, R.array.xiuixng_qiuyuan_provices, context);
        // setItems copies the names into the adapter's own list, and provinces stays as the lookup
        // array used on click.
        setItems(java.util.Arrays.asList(provinces));
    }

    @Override
    protected boolean usesItemNotify() {
        // Insert and remove therefore refresh the whole list.
        return false;
    }

    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.xiuxing_qiuyuan_region_choice_item_view, parent, false);
        return new BaseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }


    public void bindItem(BaseViewHolder holder, final int position) {
        TextView tv = (TextView) holder.findView(R.id.xiuxing_qiuyuan_regionchoice_tv);
        CharSequence item = (CharSequence) getItem(position);
        tv.setText(item);
        LinearLayout linearLayout = (LinearLayout) holder.findView(R.id.xiuxing_qiuyuan_regionchoice_item);
        // The listener captures the position at bind time; rebinding after a change installs a new
        // listener with the current position.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldIndex = selectedIndex;
                selectedIndex = position;
                // Only the new row and the old row are rebound to swap colours. For example,
                // tapping row 4 while row 1 is selected rebinds rows 4 and 1.
                notifyItemChanged(selectedIndex);
                notifyItemChanged(oldIndex);
                String region = "";
                // Row 0 sends an empty region, and any other row sends that province's name.
                if (position != 0) {
                    region = provinces[position];
                }
                templeListFragment.setRegion(region);
                templeFragment.onRegionSelected(position);
            }
        });
        // Selected rows get a light grey background and a tan text colour; all others get a
        // transparent background and grey text.
        if (selectedIndex == position) {
            linearLayout.setBackgroundColor(0xFFF2F2F2);
            tv.setTextColor(0xFFC49975);
        } else {
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            tv.setTextColor(0xFFAAAAAA);
        }

    }

}
