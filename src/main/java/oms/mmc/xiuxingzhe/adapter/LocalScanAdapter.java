/*
 * Keeps the checked songs in a set apart from the row views, so checks survive view recycling. The
 * checked count is reported to the host after every change. getCheckedItems rebuilds the selection
 * in list order by walking the items and testing each one against the set.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import callback.ValueListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;

/**
 * Check list of the songs a local scan found. Each change reports the number of checked rows to
 * the host.
 */
public class LocalScanAdapter extends BaseAdapter {

	private final Context context;
	private final ValueListener listener;
	private final List<Mp3Vo> items;
	/**
	 * Membership depends on Mp3Vo's equals and hashCode, so two equal songs count once.
	 */
	private final Set<Mp3Vo> checked = new HashSet<Mp3Vo>();

	/**
	 * The generic bound makes the compiler require a host that is both a Context and a
	 * ValueListener, so one object serves for inflation and for count reports.
	 */
	public <T extends Context & ValueListener> LocalScanAdapter(T host, List<Mp3Vo> items) {
		this.context = host;
		this.listener = host;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xiuxing_songke_local_scan_item, parent, false);
		}
		final Mp3Vo song = items.get(position);
		CheckBox box = (CheckBox) convertView.findViewById(R.id.xiuxing_songke_local_scan_item_check);
		box.setText(song.getName().replace(".mp3", ""));
		// Set from the set on every bind, because a recycled box keeps its previous row's check
		// mark.
		box.setChecked(checked.contains(song));
		// A click listener rather than a change listener, so the setChecked call above does not
		// itself add or remove songs.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					checked.add(song);
				} else {
					checked.remove(song);
				}
				listener.onValue(checked.size());
			}
		});
		return convertView;
	}

	/** The checked songs in list order. */
	public List<Mp3Vo> getCheckedItems() {
		List<Mp3Vo> result = new ArrayList<Mp3Vo>();
		for (Mp3Vo song : items) {
			if (checked.contains(song)) {
				result.add(song);
			}
		}
		return result;
	}

	public void selectAll() {
		// Example: with 5 songs of which 2 are already checked, the set ends with 5 and reports 5,
		// since it ignores duplicates.
		checked.addAll(items);
		notifyDataSetChanged();
		listener.onValue(checked.size());
	}

	public void deselectAll() {
		checked.clear();
		notifyDataSetChanged();
		listener.onValue(0);
	}
}
