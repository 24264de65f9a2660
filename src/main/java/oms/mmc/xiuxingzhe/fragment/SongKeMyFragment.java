/*
 * Serves as a menu of four entries that open the lesson, download and local song screens inside
 * SongKeActivity and log which one was chosen. Each entry responds both to its button and to its
 * surrounding layout. A shared preference flag drives a new-downloads marker, which is refreshed
 * on every resume and cleared when the download entry opens. preferences is set in onCreate and
 * newFlag in onViewCreated, both before onResume first calls updateNewFlag.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.SongKeLocalScanActivity;
import oms.mmc.xiuxingzhe.database.MusicDao;

public class SongKeMyFragment extends BaseFragment implements View.OnClickListener {

    private SharedPreferences preferences;
    private ImageView newFlag;

    public SongKeMyFragment() {
    }

    public void updateNewFlag() {
        // The flag defaults to false, so the marker stays hidden until something sets
        // songke_download_new.
        if (preferences.getBoolean("songke_download_new", false)) {
            newFlag.setVisibility(View.VISIBLE);
        } else {
            newFlag.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        String event = "";
        // Each test checks a button/layout pair; an id matching none of the eight returns before
        // any event is logged.
        if (id != R.id.xx_songke_main_zaoke_btn && id != R.id.xx_songke_main_zaoke_layout) {
            if (id != R.id.xx_songke_main_wanke_btn && id != R.id.xx_songke_main_wanke_layout) {
                if (id != R.id.xx_songke_main_download_btn && id != R.id.xx_songke_main_download_layout) {
                    if (id != R.id.xx_songke_main_local_btn && id != R.id.xx_songke_main_local_layout) {
                        return;
                    }
                    Cursor c = MusicDao.getInstance(getActivity()).queryTable("local");
                    // A null cursor counts as not empty, so in that case the local list fragment
                    // opens instead of the scan screen.
                    boolean empty = c != null && c.getCount() == 0;
                    if (c != null) {
                        c.close();
                    }
                    // When empty, the scan screen starts and execution falls through to log the
                    // local event. When not empty, the list opens and the method returns, so no
                    // event is logged.
                    if (empty) {
                        Intent intent = new Intent(getActivity(), SongKeLocalScanActivity.class);
                        startActivity(intent);
                    } else {
                        ((SongKeActivity) getActivity()).addFragment(SongKeLocalFragment.newInstance());
                        return;
                    }
                    event = "本地梵音";
                } else {
                    // commit writes synchronously before updateNewFlag reads the flag back, so the
                    // marker hides at once.
                    preferences.edit().putBoolean("songke_download_new", false).commit();
                    updateNewFlag();
                    ((SongKeActivity) getActivity()).addFragment(SongKeDownloadFragment2.newInstance());
                    event = "我的下载";
                }
            } else {
                ((SongKeActivity) getActivity()).addFragment(MyWankeFragment.newInstance());
                event = "我的晚课";
            }
        } else {
            ((SongKeActivity) getActivity()).addFragment(MyZaokeFragment.newInstance());
            event = "我的早课";
        }
        // event is always set on paths that reach this line, because every branch overwrites the
        // empty starting value.
        MobclickAgent.onEvent(getActivity(), "listeing-mine", event);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xiuxing_songke_my_fragment, null);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        updateNewFlag();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.xx_songke_main_zaoke_btn).setOnClickListener(this);
        view.findViewById(R.id.xx_songke_main_wanke_btn).setOnClickListener(this);
        view.findViewById(R.id.xx_songke_main_download_btn).setOnClickListener(this);
        view.findViewById(R.id.xx_songke_main_local_btn).setOnClickListener(this);
        view.findViewById(R.id.xx_songke_main_zaoke_layout).setOnClickListener(this);
        view.findViewById(R.id.xx_songke_main_wanke_layout).setOnClickListener(this);
        view.findViewById(R.id.xx_songke_main_download_layout).setOnClickListener(this);
        view.findViewById(R.id.xx_songke_main_local_layout).setOnClickListener(this);
        newFlag = (ImageView) findViewById(R.id.xiuxing_songke_download_new_flag);
    }
}
