/*
 * List of countries inside a titled panel. It inflates its own layout, fixes the title text and
 * shows whatever string array it is given through a small adapter. A click listener can be
 * attached to the list. The listener gets positions that index into the array last passed to
 * setItems.
 */
package oms.mmc.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class CountryListView extends FrameLayout {
    private TextView titleView;
    private ListView listView;
    /**
     * Holds the array most recently passed to setItems, the same array the adapter reads.
     */
    private String[] countries;
    
    public CountryListView(Context context) {
        super(context);
        initView();
    }
    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public CountryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.linghit_country_list_sheet_view, this);
        titleView = (TextView) findViewById(R.id.linghit_country_list_title);
        // The title is fixed text set in code, not a string resource.
        titleView.setText("\u6240\u5728\u5730\u533a");
        listView = (ListView) findViewById(R.id.linghit_country_list_view);
    }
    
    /**
     * The position the listener receives is the array index, and getItemId returns that same
     * number.
     */
    public void setItemClick(AdapterView.OnItemClickListener itemClickListener) {
        listView.setOnItemClickListener(itemClickListener);
    }
    
    /**
     * Each call builds a new adapter and replaces the old one, so the list scroll state is lost.
     * items must not be null, because getCount reads its length.
     */
    public void setItems(String[] items) {
        this.countries = items;

        CountryAdapter mCountryAdapter = new CountryAdapter(getContext(), countries);
        listView.setAdapter(mCountryAdapter);
    }
    
    /**
     * Shows one row per array entry, and the row text is the entry itself.
     */
    private static class CountryAdapter extends BaseAdapter {

        private Context context;
        private String[] countries;
        
        public CountryAdapter(Context context, String[] countries) {
            this.context = context;
            this.countries = countries;
        }
        
        /**
         * Index the list passes in; it must lie between 0 and length minus 1.
         */
        public String getCountry(int position) {
            return countries[position];
        }
        
        @Override
        public int getCount() {
            return countries.length;
        }

        @Override
        public Object getItem(int position) {
            return getCountry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row recycling: a new row is inflated only when none is offered. Its text view is stored
         * in a ViewHolder tag, and a reused row gets the holder back from that tag instead of
         * searching again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View rootView;
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.linghit_country_sheet_list_item, null);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.linghit_login_country_item_tv);
                
                
                convertView.setTag(viewHolder);
                rootView = convertView;
            }else {
                // Every row built above carries a ViewHolder tag, so this cast holds for recycled
                // rows.
                viewHolder = (CountryListView.ViewHolder) convertView.getTag();
                
                rootView = convertView;
            }
            

            String country = getCountry(position);
            viewHolder.itemText.setText(country);
            
            return rootView;
        }
        
        
    }
    
    /**
     * Caches a row's text view so a reused row doesn't call findViewById again.
     */
    private static class ViewHolder {
        private TextView itemText;
    }
}
