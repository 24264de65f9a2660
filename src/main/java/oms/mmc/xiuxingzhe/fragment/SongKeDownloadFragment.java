/*
 * Shows the songs stored under the download_temp key and keeps that list in step with a
 * BaoKuInfoController. onCreate loads the songs into the controller and builds the adapter over
 * the controller's items, and onViewCreated binds that adapter to the list. The controller is
 * attached in onResume and detached in onPause. Its callbacks (downloadUpdate, onInitFinish,
 * update) reload or redraw the list. A static ProgressListener, set by newInstance and cleared in
 * onDetach, receives completion and song-count reports.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.adapter.DownloadListAdapter;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import callback.CloseListener;
import callback.ProgressListener;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.messaging.BaoKuInfoController;

public class SongKeDownloadFragment extends BaseFragment implements CloseListener, BaoKuInfoController.Callback {
    private ListView listView;
    /**
     * Static, so every instance shares it: the last newInstance call wins, and any instance's
     * onDetach clears it for all of them.
     */
    private static ProgressListener listener;
    private DownloadListAdapter songAdapter;
    private MusicDao songStore;
    private List<Mp3Vo> songs;
    private BaoKuInfoController downloadManager;

    public SongKeDownloadFragment() {
    }

    public static SongKeDownloadFragment newInstance(ProgressListener progressListener) {
        SongKeDownloadFragment songKeDownloadRightFragment = new SongKeDownloadFragment();
        listener = progressListener;
        return songKeDownloadRightFragment;
    }

    /**
     * Reads the download_temp list from the store and hands it to the controller. A null list
     * leaves the controller's items as they were, and any exception is printed and swallowed.
     */
    public void loadSongs() {
        try {
            songs = songStore.getMusicList("download_temp");
            if (songs != null) {
                downloadManager.setItems(songs);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void bindAdapter() {
        listView.setAdapter(songAdapter);
    }

    @Override
    public void downloadUpdate() {
        // Callbacks that arrive after detach are dropped.
        if (this.isDetached()) {
            return;
        }
        try {
            // songAdapter stays null when onCreate found no songs, so in that case nothing is
            // reloaded or reported.
            if (songAdapter != null) {
                loadSongs();
                songAdapter.notifyDataSetChanged();
                if (listener == null) {
                    Logger.e("callback is null");
                    return;
                }
                listener.onComplete();
            }
        } catch (Exception e) {
            Logger.error("SongKeDownloadRightFragment", "", e);
        }
    }

    @Override
    public void onClose() {
        if (this.isDetached()) {
            return;
        }
        if (listener == null) {
            Logger.e("callback is null");
            return;
        }
        // Reports the current song count, re-read after the row was removed.
        loadSongs();
        if (this.songs == null) {
            return;
        }
        listener.onStateChange(this.songs.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songStore = MusicDao.getInstance(this.getActivity());
        downloadManager = new BaoKuInfoController(getActivity(), this);

        loadSongs();
        // With no songs the method returns here, songAdapter stays null, and bindAdapter later
        // sets a null adapter on the list.
        if (songs == null) {
            return;
        }

        // The adapter reads the controller's item list, which loadSongs has just filled.
        songAdapter = new DownloadListAdapter(getActivity(), this, downloadManager.getItems(), downloadManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xiuxing_songke_download_right_fragment, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadManager.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onInitFinish() {
        loadSongs();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        downloadManager.detach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // attach comes before downloadUpdate, so the refresh runs with the controller attached.
        downloadManager.attach();
        downloadUpdate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.xiuxing_songke_download_right_listview);
        bindAdapter();

    }

    @Override
    public void update() {
        try {
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.error("SongKeDownloadRightFragment", "", e);
        }
    }

}
