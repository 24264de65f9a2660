/*
 * Lists songs stored under the local key in an expandable list, where each row reveals four action
 * buttons. The list and its adapter are rebuilt from the database in onViewCreated and again on
 * every onResume. Action buttons add a song with lesson code 1 or 2, or remove or delete it
 * through inherited methods after a confirm dialog. A plain row tap starts the player at that row
 * when storage is available. The title bar's left button pops this fragment and the right one
 * opens the scan screen.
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

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.slideexpandable.library.ActionSlideExpandableListView;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.SongKeLocalScanActivity;
import oms.mmc.xiuxingzhe.SongKePlayActivity;
import oms.mmc.xiuxingzhe.bean.ExpandableViewHolder;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.bean.PlayVo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/**
 * Relies on the parent for musicList, dbManager, adapter, and the addToLesson, removeFromLocal and
 * deleteSongFully actions.
 */
public class SongKeLocalFragment extends SongKeListFragment {
    private ActionSlideExpandableListView expandableListView;

    public static SongKeLocalFragment newInstance() {
        SongKeLocalFragment fragment = new SongKeLocalFragment();
        return fragment;
    }

    /**
     * Replaces musicList and builds a new adapter over it each time, so the positions the
     * listeners receive match indexes in the musicList just loaded.
     */
    public void loadLocalSongs() {
        musicList = dbManager.getMusicList("local");
        adapter = new LocalSongAdapter(this.getActivity(), musicList);
        expandableListView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_expandable_list, null);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the fragment resumes, for instance after the scan screen started from
        // the right button closes. On first display this follows onViewCreated's load, so the list
        // is read twice.
        loadLocalSongs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.xx_songke_activity_title)).setText(R.string.xiuxing_songke_my_local_title);
        ((Button) view.findViewById(R.id.xx_songke_activity_right_btn)).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.xx_songke_activity_right_btn)).setOnClickListener(actionClickListener);

        expandableListView = (ActionSlideExpandableListView) view.findViewById(R.id.expandable_list);

        // Must run after expandableListView is looked up above, since it sets the adapter on that
        // view.
        loadLocalSongs();

        // One listener serves all four button ids. position is the row index into musicList.
        expandableListView.setActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View itemView, View clickedView, final int position) {
                int id = clickedView.getId();
                if (id == R.id.buttonA) {
                    addToLesson(musicList.get(position), 1);
                } else if (id == R.id.buttonB) {
                    addToLesson(musicList.get(position), 2);
                } else if (id == R.id.buttonC) {
                    // Only the positive button acts; the negative button and any other value fall
                    // to the default branch and do nothing here.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Removes by row index, using the position captured when the
                                    // action button was clicked.
                                    removeFromLocal(position);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());

                    // The tip shows the name without .mp3 (for example "song.mp3" becomes "song"),
                    // formatted into the removal string.
                    builder.setMessage(String.format(getActivity().getString(R.string.xiuxing_songke_remove_local_tip), musicList.get(position).getName().replace(".mp3", ""))).setPositiveButton(R.string.xiuxing_confirm, listener).setNegativeButton(R.string.xiuxing_cancel, listener).show();
                } else if (id == R.id.buttonD) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Unlike buttonC, the Mp3Vo is looked up in musicList when the
                                    // dialog is confirmed, not when it was opened.
                                    deleteSongFully(musicList.get(position));
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());

                    builder.setMessage(String.format(getActivity().getString(R.string.xiuxing_songke_delete_local), musicList.get(position).getName().replace(".mp3", ""))).setPositiveButton(R.string.xiuxing_confirm, listener).setNegativeButton(R.string.xiuxing_cancel, listener).show();
                }
            }
        }, R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD);

        view.findViewById(R.id.xx_songke_activity_left_btn).setOnClickListener(actionClickListener);

        //正常ListView的点击事件
        expandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Playback needs storage; without it a toast shows and no activity starts.
                if (NetworkUtil.isSdCardAvailable()) {
                    Intent intent = new Intent(getActivity(), SongKePlayActivity.class);
                    PlayVo playVo = new PlayVo();
                    // playIndex is the tapped row and playListIndex is the fixed value 4; both
                    // reach the player inside a single extra named playVo.
                    playVo.playIndex = position;
                    playVo.playListIndex = 4;
                    intent.putExtra("playVo", playVo);
                    startActivity(intent);
                } else {
                    Navigator.showToast(getActivity(), R.string.sd_not_exist);
                }
            }
        });
    }

    /**
     * Set as a field initializer, so it exists before onViewCreated attaches it to both title-bar
     * buttons.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.xx_songke_activity_left_btn) {
                ((SongKeActivity) getActivity()).popFragment();
            } else if (id == R.id.xx_songke_activity_right_btn) {
                Intent intent = new Intent(getActivity(), SongKeLocalScanActivity.class);
                startActivity(intent);
                // Logs an analytics event under the songke id after the scan screen is started.
                MobclickAgent.onEvent(getActivity(), "songke", "本地佛乐-添加");
            }
        }
    };

    /**
     * An inner, non-static class, so getView can call the fragment's getString and getAppContext.
     */
    public class LocalSongAdapter extends BaseAdapter {
        List<Mp3Vo> songs;
        LayoutInflater inflater = null;

        public LocalSongAdapter(Context context, List<Mp3Vo> songList) {
            inflater = LayoutInflater.from(context);
            songs = songList;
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExpandableViewHolder holder;
            // Inflates a row and caches its views in a holder only when no recycled view is
            // offered; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.expandable_list_item, null);
                holder = new ExpandableViewHolder();
                holder.textview = (TextView) convertView.findViewById(R.id.expandable_list_item_title);
                holder.btnA = (Button) convertView.findViewById(R.id.buttonA);
                holder.btnB = (Button) convertView.findViewById(R.id.buttonB);
                holder.btnC = (Button) convertView.findViewById(R.id.buttonC);
                holder.btnD = (Button) convertView.findViewById(R.id.buttonD);
                holder.btnMore = (Button) convertView.findViewById(R.id.expandable_toggle_button);

                convertView.setTag(holder);
            } else {
                holder = (ExpandableViewHolder) convertView.getTag();
            }
            String name;
            // Language type 0 shows the stored name; any other value passes it through
            // TextConverter. In both cases .mp3 is stripped first.
            if (getAppContext().getLanguageType() == 0) {
                name = songs.get(position).getName().replace(".mp3", "");
            } else {
                name = TextConverter.convert(songs.get(position).getName().replace(".mp3", ""));
            }
            // Numbering is 1-based: position 0 with "abc.mp3" shows "1.abc". position + 1 is
            // summed as ints before the string join.
            holder.textview.setText(position + 1 + "." + name);
            // Labels and icons are reset on every bind, so recycled rows never keep values from an
            // earlier row.
            holder.btnA.setText(getString(R.string.xiuxing_songke_add_zaoke));
            holder.btnB.setText(getString(R.string.xiuxing_songke_add_wanke));
            holder.btnC.setText(getString(R.string.xiuxing_remove));
            holder.btnD.setText(getString(R.string.xiuxing_delete));

            holder.btnC.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xx_songke_remove_local, 0, 0);
            holder.btnD.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xx_songke_del, 0, 0);

            return convertView;
        }
    }
}
