/*
 * Hosts the download screen: a radio group switches a child fragment area between
 * DownloadedListFragment and SongKeDownloadFragment, and each is created with this fragment as its
 * ProgressListener. The radio buttons' labels show counts in parentheses. onComplete reads both
 * counts from the database, while onProgress and onStateChange set the downloaded and downloading
 * labels from counts the child fragments report. The database handle is taken in onCreate, before
 * onViewCreated needs it.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import callback.ProgressListener;
import oms.mmc.xiuxingzhe.database.MusicDao;

/**
 * 下载管理界面，包含已下载和下载中两个标签
 */
public class SongKeDownloadFragment2 extends BaseFragment implements ProgressListener {

    private RadioGroup radioGroup;
    private RadioButton downloadedRadio;
    private RadioButton downloadingRadio;
    private Button backButton;
    private FragmentManager fm;
    private MusicDao dbManager;

    public static SongKeDownloadFragment2 newInstance() {
        SongKeDownloadFragment2 fragment = new SongKeDownloadFragment2();
        return fragment;
    }

    /**
     * Queries the "download" and "download_temp" lists in turn. If the second query throws, the
     * first count is still shown and the second stays 0.
     */
    @Override
    public void onComplete() {

        int count1 = 0;
        int count2 = 0;

        //获取已下载和下载中的任务数
        try {
            List<Mp3Vo> musicList1 = dbManager.getMusicList("download");
            count1 = musicList1.size();

            List<Mp3Vo> musicList2 = dbManager.getMusicList("download_temp");
            count2 = musicList2.size();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A count of zero or below is shown as "(0)"; a count1 of 5 gives the downloaded string
        // followed by "(5)".
        if (count1 > 0) {
            downloadedRadio.setText(getString(R.string.xiuxing_downloaded) + "(" + count1 + ")");
        } else {
            downloadedRadio.setText(getString(R.string.xiuxing_downloaded) + "(0)");
        }

        if (count2 > 0) {
            downloadingRadio.setText(getString(R.string.xiuxing_download_ing) + "(" + count2 + ")");
        } else {
            downloadingRadio.setText(getString(R.string.xiuxing_download_ing) + "(0)");
        }

    }

    @Override
    public void onProgress(int downloadNum) {
        // DownloadedListFragment calls this with the list size after a delete; only the downloaded
        // label changes.
        if (downloadNum > 0) {
            downloadedRadio.setText(getString(R.string.xiuxing_downloaded) + "(" + downloadNum + ")");
        } else {
            downloadedRadio.setText(getString(R.string.xiuxing_downloaded) + "(0)");
        }
    }

    @Override
    public void onStateChange(int downloadCount) {
        if (downloadCount > 0) {
            downloadingRadio.setText(getString(R.string.xiuxing_download_ing) + "(" + downloadCount + ")");
        } else {
            downloadingRadio.setText(getString(R.string.xiuxing_download_ing) + "(0)");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
        dbManager = MusicDao.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xiuxing_songke_download_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The downloaded tab's fragment is shown first. Each tab switch builds a new child
        // fragment, so nothing carries over between switches.
        fm.beginTransaction().replace(R.id.content, DownloadedListFragment.newInstance(this)).commit();
        radioGroup = (RadioGroup) view.findViewById(R.id.xx_songke_download_radioGroup);
        downloadedRadio = (RadioButton) view.findViewById(R.id.xx_songke_download_radio_1);
        downloadingRadio = (RadioButton) view.findViewById(R.id.xx_songke_download_radio_2);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (checkedId == R.id.xx_songke_download_radio_1) {
                    transaction.replace(R.id.content, DownloadedListFragment.newInstance(SongKeDownloadFragment2.this)).commit();
                } else if (checkedId == R.id.xx_songke_download_radio_2) {
                    transaction.replace(R.id.content, SongKeDownloadFragment.newInstance(SongKeDownloadFragment2.this)).commit();
                }
            }
        });

        backButton = (Button) view.findViewById(R.id.xiuxing_songke_download_title_left_btn);
        backButton.setOnClickListener(backClickListener);

        // Runs after the radio buttons are bound, since onComplete writes their labels.
        onComplete();
    }

    /**
     * Only the title's back button pops this fragment, through SongKeActivity, so the hosting
     * activity must be a SongKeActivity.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.xiuxing_songke_download_title_left_btn) {
                ((SongKeActivity) getActivity()).popFragment();
            }
        }
    };
}
