/*
 * Binds each Mp3ItemInfo to a row whose label and action button follow the item's state, and hands
 * button clicks to BaoKuInfoController. The item list belongs to the caller and delete changes it
 * in place, so the adapter and its owner always see the same items. A row shows the state it had
 * when it was bound and changes only after notifyDataSetChanged.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import callback.CloseListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Mp3ItemInfo;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.messaging.BaoKuInfoController;

/**
 * Rows of the songs being downloaded, with their progress. A row's button starts the download
 * again or cancels it; delete cancels it, removes the row from download_temp and tells the
 * CloseListener.
 */
public class DownloadListAdapter extends BaseAdapter {

	private final Context context;
	private final CloseListener closeListener;
	/**
	 * Held by reference: delete removes entries from this same list, which the caller passed in,
	 * and the list must not be null.
	 */
	private final List<Mp3ItemInfo> items;
	private final BaoKuInfoController controller;

	public DownloadListAdapter(Context context, CloseListener closeListener, List<Mp3ItemInfo> items,
			BaoKuInfoController controller) {
		this.context = context;
		this.closeListener = closeListener;
		this.items = items;
		this.controller = controller;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.xiuxing_songke_download_list_item, parent, false);
		}
		final Mp3ItemInfo info = items.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.xiuxing_songke_download_item_name);
		TextView state = (TextView) convertView.findViewById(R.id.xiuxing_songke_download_item_state);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.xiuxing_songke_download_item_progress);
		Button action = (Button) convertView.findViewById(R.id.xiuxing_songke_download_item_action);
		Button delete = (Button) convertView.findViewById(R.id.xiuxing_songke_download_item_delete);

		// Shows the file name without ".mp3"; replace removes every occurrence, not only a
		// trailing one.
		name.setText(info.getMp3Info().getName().replace(".mp3", ""));
		progress.setProgress(info.getProgress());
		// Visibility and enabled state are reset on every bind, because convertView may be a
		// recycled row that a downloaded or stopping item left hidden or disabled.
		action.setVisibility(View.VISIBLE);
		action.setEnabled(true);
		// Example: an item downloading at 40 shows "40%" and a cancel label. Any state that
		// matches none of the four cases gets an empty label and a start label.
		switch (info.getState()) {
			case Mp3ItemInfo.STATE_DOWNLOADING:
				state.setText(info.getProgress() + "%");
				action.setText(R.string.xiuxing_cancel);
				break;
			case Mp3ItemInfo.STATE_WAIT:
				state.setText(R.string.xiuxing_download_wait);
				action.setText(R.string.xiuxing_cancel);
				break;
			case Mp3ItemInfo.STATE_DOWNLOADED:
				state.setText(R.string.xiuxing_download_done);
				action.setVisibility(View.GONE);
				break;
			case Mp3ItemInfo.STATE_STOPPING:
				state.setText(R.string.xiuxing_download_stopping);
				action.setText(R.string.xiuxing_cancel);
				action.setEnabled(false);
				break;
			default:
				state.setText("");
				action.setText(R.string.xiuxing_download_start);
				break;
		}
		// The state is read when the button is clicked, not when the row was bound. Only
		// STATE_NORMAL starts a download; every other state, including waiting or one that matches
		// no case, cancels.
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info.getState() == Mp3ItemInfo.STATE_NORMAL) {
					controller.startDownload(info);
				} else {
					controller.cancelDownload(info);
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels first, then deletes the download_temp record and the row, and calls
				// onClose last, so the listener sees the list already shortened.
				controller.cancelDownload(info);
				MusicDao.getInstance(context).deleteMusic("download_temp", info.getMp3Info().getMusicId());
				// Removes the captured object rather than a position, so the right entry goes even
				// if the list has shifted since this row was bound.
				items.remove(info);
				notifyDataSetChanged();
				closeListener.onClose();
			}
		});
		return convertView;
	}
}
