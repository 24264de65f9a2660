/*
 * Supplies grid or list items from three parallel arrays, each position showing an icon resource,
 * its label and its merit cost. The labels and merits arrays are read at the same positions as
 * icons, so each needs at least as many entries as icons.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class IconSelectAdapter extends BaseAdapter {

	// references to our icons
	private Integer[] icons;
	/**
	 * A value of 0 marks a free item; other values are shown as the number beside the merit icon.
	 */
	private int[] merits;
	private String[] labels;
	private Context context;

	public IconSelectAdapter(Integer[] icons, String[] labels, int[] merits, Context context) {
		this.icons = icons;
		this.context = context;
		this.labels = labels;
		this.merits = merits;
	}

	public Integer getIcon(int position) {
		return icons[position];
	}

	/**
	 * The item count comes from icons alone.
	 */
	public int getCount() {
		return icons.length;
	}

	public Object getItem(int position) {
		return getIcon(position);
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	// create a new item view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call; convertView is not reused.
		View v = inflater.inflate(R.layout.xiuxing_lifo_selectview_item, null);

		ImageView imageView;
		TextView textView;
		ImageView meritIcon;
		TextView meritText;

		imageView = (ImageView) v.findViewById(R.id.xiuxing_lifo_select_image);
		textView = (TextView) v.findViewById(R.id.xiuxing_lifo_select_text);
		meritIcon=(ImageView) v.findViewById(R.id.xiuxing_lifo_select_merit_icon);
		meritText=(TextView) v.findViewById(R.id.xiuxing_lifo_select_merit_num);

		imageView.setBackgroundResource(icons[position]);
		textView.setText(labels[position]);

		// A merit of 0 hides the merit icon and shows the free text; any other value shows the
		// icon and the number.
		if (merits[position] == 0) {
			meritIcon.setVisibility(View.GONE);
			meritText.setText(context.getString(R.string.xiuxing_lifo_free_gp));
		} else {
			meritIcon.setVisibility(View.VISIBLE);
			meritText.setText(String.valueOf(merits[position]));
		}

		return v;
	}

}
