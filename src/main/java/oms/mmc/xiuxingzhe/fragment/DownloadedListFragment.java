/*
 * Shows the songs recorded in the database as downloaded, in an expandable list whose rows offer
 * four actions: add to the morning lesson, add to the evening lesson, delete after confirmation,
 * and share. The list loading, lesson saving, deletion and sharing come from SongKeListFragment,
 * whose musicList and adapter fields this class fills in onViewCreated. The ProgressListener given
 * to newInstance is told the new list size after a confirmed delete. Tapping a row opens
 * SongKePlayActivity at that row's index when an SD card is present.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.slideexpandable.library.ActionSlideExpandableListView;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.SongKePlayActivity;
import oms.mmc.xiuxingzhe.bean.ExpandableViewHolder;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.bean.PlayVo;
import callback.ProgressListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class DownloadedListFragment extends SongKeListFragment {

    private ActionSlideExpandableListView listView;
    /**
     * Static, so each call to newInstance replaces the listener for every instance. onDetach sets
     * it to null, after which a delete only logs an error instead of reporting the count.
     */
    private static ProgressListener countListener;

    public static DownloadedListFragment newInstance(ProgressListener listener) {
        DownloadedListFragment fragment = new DownloadedListFragment();
        countListener = listener;
        return fragment;
    }

    /**
     * 加载已下载的音频数据
     */
    public void loadDownloadData() {
        dbManager = MusicDao.getInstance(getActivity());

        // If the query throws, the stack trace is printed and musicList keeps its previous value.
        // On the first load that value is null, and onViewCreated then stops before setting an
        // adapter.
        try {
            musicList = dbManager.getMusicList("download");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xiuxing_songke_download_left_fragment, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        countListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup is skipped when the fragment is no longer attached, since the database and the
        // adapter both need the activity as context.
        if (getActivity() == null) {
            return;
        }
        listView = (ActionSlideExpandableListView) findViewById(R.id.expandable_list);

        loadDownloadData();

        if (musicList == null) {
            return;
        }

        // The adapter holds the same list object as musicList, so removals made by the base
        // class's delete methods show once they call notifyDataSetChanged.
        adapter = new DownloadedListAdapter(getActivity(), musicList);

        // The empty view starts hidden and is added beside the list in the list's parent. The list
        // shows it only while the adapter has no rows.
        emptyView = createEmptyView(getString(R.string.xiuxing_songke_empty_download));
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);


        listView.setAdapter(adapter);
        listView.setActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View itemView, View clickedView, final int position) {


                if (clickedView.getId() == R.id.buttonA) {
                    //加入早课
                    addToLesson(musicList.get(position), 1);
                } else if (clickedView.getId() == R.id.buttonB) {
                    //加入晚课
                    addToLesson(musicList.get(position), 2);
                } else if (clickedView.getId() == R.id.buttonC) {

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button shares this listener, so only the positive
                            // button deletes. deleteSongFile shrinks musicList only when the mp3
                            // file is removed, so the count sent here stays unchanged when that
                            // delete fails; three songs with a successful delete report 2.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteSongFile(musicList.get(position));
                                if(countListener == null) {
                                    Logger.e("callback is null");
                                    return;
                                }
                                countListener.onProgress(musicList.size());
                            }
                        }
                    };
                    // 确认删除已下载的mp3文件
                    String tips = String.format(getActivity().getString(R.string.xiuxing_music_delete_content),
                            musicList.get(position).getName());
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    builder.setMessage(tips).setPositiveButton(R.string.xiuxing_confirm, listener)
                            .setNegativeButton(R.string.xiuxing_cancel, listener).show();


                } else if (clickedView.getId() == R.id.buttonD) {
                    shareSong(musicList.get(position));
                }

            }
        }, R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playback reads from storage, so without an SD card only a toast is shown.
                boolean isExist = NetworkUtil.hasSdCard();
                if (isExist) {
                    Intent intent = new Intent(getActivity(), SongKePlayActivity.class);
                    PlayVo playVo = new PlayVo();
                    // playIndex is the tapped row's position and playListIndex is the fixed value
                    // 3, both handed to SongKePlayActivity inside the PlayVo extra.
                    playVo.playIndex = position;
                    playVo.playListIndex = 3;
                    intent.putExtra("playVo", playVo);
                    startActivity(intent);
                } else {
                    Navigator.showToast(getActivity(), R.string.sd_not_exist);
                }
            }
        });
    }


    /**
     * Row adapter over the shared song list; each row's id is its position.
     */
    public class DownloadedListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<Mp3Vo> songs;

        public DownloadedListAdapter(Context context, List<Mp3Vo> beans) {
            inflater = LayoutInflater.from(context);
            songs = beans;
        }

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
            ExpandableViewHolder viewHolder = null;
            // Rows are recycled. A new row caches its title and buttons in an ExpandableViewHolder
            // stored as the view's tag, and a reused row reads that holder back instead of looking
            // the views up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.expandable_list_item, null);

                viewHolder = new ExpandableViewHolder();
                viewHolder.textview = (TextView) convertView
                        .findViewById(R.id.expandable_list_item_title);
                viewHolder.btnA = (Button) convertView.findViewById(R.id.buttonA);
                viewHolder.btnB = (Button) convertView.findViewById(R.id.buttonB);
                viewHolder.btnC = (Button) convertView.findViewById(R.id.buttonC);
                viewHolder.btnD = (Button) convertView.findViewById(R.id.buttonD);
                viewHolder.btnMore = (Button) convertView.findViewById(R.id.expandable_toggle_button);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ExpandableViewHolder) convertView.getTag();
            }

            // The ".mp3" text is stripped from the name. When the app language type is not 0, the
            // result also goes through TextConverter.convert.
            String title = getAppContext().getLanguageType() == 0 ?
                    songs.get(position).getName().replace(".mp3", "") :
                    TextConverter.convert(songs.get(position).getName().replace(".mp3", ""));

            // Rows are numbered from 1, so position 0 named "abc.mp3" with language type 0 shows
            // "1.abc".
            viewHolder.textview.setText((position + 1) + "." + title);
            viewHolder.btnA.setText(getString(R.string.xiuxing_songke_add_zaoke));
            viewHolder.btnB.setText(getString(R.string.xiuxing_songke_add_wanke));

            return convertView;
        }

    }
}
