/*
 * Shows one song list and handles its downloads. The arguments choose the address, a background
 * task fetches and parses it, and a main-thread callback swaps the result into the adapter's list.
 * emptyText doubles as a status line that reads loading, error or empty, depending on where that
 * flow stopped. A row's button checks the finished and queued tables by song name, queues the song
 * if needed, flags my downloads, and passes the song to the download controller, which lives from
 * onCreate to onDestroy.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.bean.Mp3ItemInfo;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.http.HttpHelper;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.messaging.BaoKuInfoController;
import oms.mmc.xiuxingzhe.service.DownloadManager;

/**
 * Songs of a music category (its url) or of a keyword search, inside SongKeActivity. The list is
 * a JSON array of {"musicInfo":{...}} items; Download queues a song in download_temp and hands it
 * to the download service.
 */
public class SongKeSearchFragment extends BaseFragment {

	/**
	 * Backs the adapter. It is changed only inside the main-thread callback in loadSongs, which
	 * then notifies the adapter.
	 */
	private final List<Mp3Vo> songs = new ArrayList<Mp3Vo>();
	private BaseAdapter adapter;
	private TextView emptyText;
	private BaoKuInfoController downloadController;

	/**
	 * Needs either url or keyword: listUrl uses url when it is non-empty and otherwise builds a
	 * search address from keyword. title goes into the header.
	 */
	public static SongKeSearchFragment newInstance(String keyword, String url, String title) {
		SongKeSearchFragment fragment = new SongKeSearchFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("url", url);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadController = new BaoKuInfoController(getActivity(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xiuxing_songke_search_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.xx_songke_activity_title)).setText(getArguments().getString("title"));
		// The host activity must be a SongKeActivity, or the cast in this listener throws when the
		// back button is tapped.
		view.findViewById(R.id.xx_songke_activity_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SongKeActivity) getActivity()).popFragment();
			}
		});
		emptyText = (TextView) view.findViewById(R.id.xiuxing_songke_search_empty);
		ListView listView = (ListView) view.findViewById(R.id.xiuxing_songke_search_listview);
		// The empty view stays visible while songs is empty, so the text loadSongs sets is what
		// the user sees during loading and after an error.
		listView.setEmptyView(emptyText);
		adapter = new SongAdapter();
		listView.setAdapter(adapter);
		loadSongs();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		downloadController.release();
	}

	private String listUrl() throws Exception {
		String url = getArguments().getString("url");
		if (url != null && url.length() > 0) {
			return url;
		}
		// The keyword is URL-encoded, so spaces and non-ASCII text survive in the query. A null
		// keyword makes encode throw, and loadSongs turns that into the error text.
		return RequestManager.baseUrl + "songke/search?keyword=" + URLEncoder.encode(getArguments().getString("keyword"), "UTF-8");
	}

	private void loadSongs() {
		emptyText.setText(R.string.xiuxing_songke_search_loading);
		final String url;
		try {
			url = listUrl();
		} catch (Exception e) {
			emptyText.setText(R.string.xiuxing_songke_search_error);
			return;
		}
		HttpHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				List<Mp3Vo> result = null;
				try {
					// Any failure, network or JSON, leaves result null, and the callback shows
					// that as the error text. An empty array is not an error and shows the empty
					// text.
					result = parseSongs(get(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<Mp3Vo> found = result;
				HttpHelper.runOnMain(new Runnable() {
					@Override
					public void run() {
						// The response may arrive after the fragment has been detached. In that
						// case nothing is touched.
						if (getActivity() == null) {
							return;
						}
						if (found == null) {
							emptyText.setText(R.string.xiuxing_songke_search_error);
							return;
						}
						emptyText.setText(R.string.xiuxing_songke_search_empty);
						songs.clear();
						songs.addAll(found);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 15 s to connect and 30 s to read. A status of 400 or above makes getInputStream
		// throw, which ends in the error text.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Each element must be a JSON object. It is serialized again and passed to Mp3Vo.parse, and
	 * elements that parse returns null for are dropped. A non-object element throws and fails the
	 * whole list.
	 */
	static List<Mp3Vo> parseSongs(String json) throws Exception {
		JSONArray array = new JSONArray(json);
		List<Mp3Vo> list = new ArrayList<Mp3Vo>();
		for (int i = 0; i < array.length(); i++) {
			Mp3Vo vo = Mp3Vo.parse(array.getJSONObject(i).toString());
			if (vo != null) {
				list.add(vo);
			}
		}
		return list;
	}

	/**
	 * Queues the song under its name, which DownloadManager uses to find the row again when the
	 * file is complete, and marks "my downloads" as new.
	 */
	private void download(Mp3Vo song) {
		MusicDao dao = MusicDao.getInstance(getActivity());
		Cursor done = dao.queryByName("download", song.getName());
		boolean downloaded = done.getCount() > 0;
		done.close();
		if (downloaded) {
			Navigator.showToast(getActivity(), R.string.xiuxing_songke_downloaded_tip);
			return;
		}
		// A song that is already queued keeps its saved row and path, but is still handed to the
		// controller below.
		Cursor queued = dao.queryByName("download_temp", song.getName());
		if (queued.getCount() == 0) {
			// The target path is fixed here, before the download starts, and stored with the
			// queued row.
			song.setMusicPath(new File(AppStorage.getMusicDir(), DownloadManager.getFileName(song.getName())).getAbsolutePath());
			dao.saveMusic("download_temp", song, -1);
		}
		queued.close();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("songke_download_new", true).commit();
		downloadController.startDownload(new Mp3ItemInfo(song));
	}

	private class SongAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return songs.size();
		}

		@Override
		public Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.xiuxing_songke_search_item, parent, false);
			}
			// The listener is set on every bind, so a recycled row downloads the song it now
			// shows, not the one it was first built for. The name is numbered from 1 with ".mp3"
			// removed wherever it occurs: "abc.mp3" at position 0 shows as "1.abc".
			final Mp3Vo song = songs.get(position);
			((TextView) convertView.findViewById(R.id.xiuxing_songke_search_item_name)).setText((position + 1) + "." + song.getName().replace(".mp3", ""));
			((Button) convertView.findViewById(R.id.xiuxing_songke_search_item_download)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download(song);
				}
			});
			return convertView;
		}
	}
}
