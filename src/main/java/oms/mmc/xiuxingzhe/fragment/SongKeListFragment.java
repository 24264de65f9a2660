/*
 * Shared base for the song list fragments. Subclasses fill musicList and adapter, and these
 * methods keep the database, the shown list and the running player in step when songs are added to
 * or removed from the morning and evening lesson lists, removed from the local list, deleted from
 * storage, or shared. Each removal writes the database first, then removes the song from musicList
 * and notifies the adapter, then has the static SongKeActivity.player reload if the removed song
 * is the one playing. Database failures are caught and turned into toasts naming the song and the
 * list.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class SongKeListFragment extends MessageFragment {

    protected View emptyView;
    protected BaseAdapter adapter;
    /**
     * Subclasses fill this list. The delete and remove methods return early while it or the
     * adapter is still null.
     */
    protected List<Mp3Vo> musicList;
    protected MusicDao dbManager;

    public SongKeListFragment() {
    }

    /**
     * 创建ListView的空布局View
     */
    public View createEmptyView(String tips) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View emptyView = inflater.inflate(R.layout.xiuxing_songke_listview_empty_layout, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.xiuxing_listview_empty_text);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setText(tips);
        textView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    //从本地音乐列表中删除
    public void removeFromLocal(final int position) {
        if (musicList == null)
            return;

        if (adapter == null)
            return;
        // position indexes musicList, so it must match the adapter's current rows; the song is
        // then removed by object, not by index.
        Mp3Vo song = musicList.get(position);
        try {
            dbManager.deleteMusic("local", song.getMusicId());
            musicList.remove(song);
            adapter.notifyDataSetChanged();

            // The player is refreshed only when its playlist type equals 4, the value passed here.
            refreshPlayerAfterLessonRemove(song, 4);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("数据库操作异常-移除本地列表歌曲失败");
            String tip = String.format(getString(R.string.xiuxing_songke_remove_error),
                    song.getName(), getString(R.string.xiuxing_songke_my_local));
            Navigator.showToast(getActivity(), tip);
        }
    }

    //从早晚课列表中删除早或者晚课
    public void removeFromLesson(final int position, int lessonType) {
        if (musicList == null)
            return;
        if (adapter == null)
            return;

        //删除数据库中的记录
        Mp3Vo song = musicList.get(position);
        try {
            // Only the row for this lessonType is deleted, so a song that is in both lessons stays
            // in the other one.
            dbManager.deleteMusicByType("zaowanke", song.getMusicId(), lessonType);

            musicList.remove(song);
            adapter.notifyDataSetChanged();

            refreshPlayerAfterLessonRemove(song, lessonType);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("数据库操作异常-删除早晚课信息失败");
            // A lesson type other than 1 or 2 is logged but shows no toast.
            if (lessonType == 1) {
                String tip = String.format(getString(R.string.xiuxing_songke_remove_error),
                        song.getName(), getString(R.string.xiuxing_zaoke));
                Navigator.showToast(getActivity(), tip);
            } else if (lessonType == 2) {
                String tip = String.format(getString(R.string.xiuxing_songke_remove_error),
                        song.getName(), getString(R.string.xiuxing_wanke));
                Navigator.showToast(getActivity(), tip);
            }
        }
    }

    /**
     * 刷新正在播放的列表
     */
    public void refreshPlayerAfterRemove(Mp3Vo song) {
        // Both refresh methods act only when the removed song has the same music id as the current
        // track. The lesson variant also needs the player's list type to match.
        if (SongKeActivity.player == null) {
            return;
        }

        Mp3Vo playingVo = SongKeActivity.player.getCurrentTrack();
        if (playingVo == null) {
            return;
        }

        if (playingVo.getMusicId().equals(song.getMusicId())) {
            // The old index and pause state are kept across reloadPlaylist. With three tracks and
            // the third (index 2) playing and removed, the reload leaves two, so index 2 is out of
            // range and playback restarts at index 0; an empty list stops playback instead.
            int index = SongKeActivity.player.getPlayIndex();
            boolean isPause = !SongKeActivity.player.isPlaying();
            SongKeActivity.player.reloadPlaylist();
            if (index >= SongKeActivity.player.getPlaylist().size()) {
                index = 0;
            }
            if (SongKeActivity.player.getPlaylist().size() == 0) {
                SongKeActivity.player.stopPlayback();
            } else {
                SongKeActivity.player.playTrack(SongKeActivity.player.getPlayListType(), index);
                // Playback goes on only if it was playing before the removal.
                if (isPause) {
                    SongKeActivity.player.pause();
                }
            }
        }
    }

    /**
     * 刷新正在播放的列表
     */
    public void refreshPlayerAfterLessonRemove(Mp3Vo song, int lessonType) {
        if (SongKeActivity.player == null) {
            return;
        }
        Mp3Vo playingVo = SongKeActivity.player.getCurrentTrack();
        if (playingVo == null) {
            return;
        }

        if (playingVo.getMusicId().equals(song.getMusicId())
                && SongKeActivity.player.getPlayListType() == lessonType) {

            int index = SongKeActivity.player.getPlayIndex();
            boolean isPause = !SongKeActivity.player.isPlaying();
            SongKeActivity.player.reloadPlaylist();

            if (index >= SongKeActivity.player.getPlaylist().size()) {
                index = 0;
            }
            if (SongKeActivity.player.getPlaylist().size() == 0) {
                SongKeActivity.player.stopPlayback();
            } else {
                SongKeActivity.player.playTrack(SongKeActivity.player.getPlayListType(), index);
                if (isPause) {
                    SongKeActivity.player.pause();
                }
            }
        }
    }

    //分享歌曲
    public void shareSong(Mp3Vo song) {
        // The song name is formatted into a resource string, and the share goes out with a bitmap
        // from ShareUtil and a fixed URL resource; an analytics event is logged each time.
        String message = String.format(getActivity().getString(R.string.xiuxing_share_songke), song.getName());
        Bitmap bm = ShareUtil.getShareBitmap(getActivity());
        ShareUtil.share(getActivity(), bm, message, getString(R.string.xiuxing_share_url_2));
        MobclickAgent.onEvent(getActivity(), "songke", "分享听梵音音乐");
    }

    //添加听经典音乐到早晚课列表
    public void addToLesson(Mp3Vo song, int lessonType) {

        try {
            //判断是否已经添加了早课或者晚课
            Cursor cursor = dbManager.queryByMusicIdAndType(song.getMusicId(), lessonType);
            if (cursor != null) {

                //尚未添加时保存到早晚课列表
                boolean notAdded;
                try {
                    notAdded = cursor.getCount() == 0;
                } finally {
                    cursor.close();
                }
                if (notAdded) {
                    dbManager.saveMusic("zaowanke", song, lessonType);

                    if (lessonType == 1) {
                        String tip = String.format(getString(R.string.xiuxing_songke_add_zaoke_tip),
                                song.getName());

                        Navigator.showToast(getActivity(), tip);
                    } else if (lessonType == 2) {
                        String tip = String.format(getString(R.string.xiuxing_songke_add_wanke_tip),
                                song.getName());

                        Navigator.showToast(getActivity(), tip);
                    }

                } else {
                    if (lessonType == 1) {
                        String tip = String.format(getString(R.string.xiuxing_songke_add_tip_1),
                                getString(R.string.xiuxing_zaoke));
                        Navigator.showToast(getActivity(), tip);
                    } else if (lessonType == 2) {
                        String tip = String.format(getString(R.string.xiuxing_songke_add_tip_1),
                                getString(R.string.xiuxing_wanke));
                        Navigator.showToast(getActivity(), tip);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("数据库操作异常-添加早晚课失败");
            if (lessonType == 1) {
                String tip = String.format(getString(R.string.xiuxing_songke_add_error),
                        song.getName(), getString(R.string.xiuxing_zaoke));
                Navigator.showToast(getActivity(), tip);
            } else if (lessonType == 2) {
                String tip = String.format(getString(R.string.xiuxing_songke_add_error),
                        song.getName(), getString(R.string.xiuxing_wanke));
                Navigator.showToast(getActivity(), tip);
            }
        }

        // The analytics event is sent whatever the outcome, including after a failed or skipped
        // save.
        if (lessonType == 1) {
            MobclickAgent.onEvent(getActivity(), "songke", "添加到早课");
        } else if (lessonType == 2) {
            MobclickAgent.onEvent(getActivity(), "songke", "添加到晚课");
        }

    }

    //删除已下载的mp3文件
    public void deleteSongFile(Mp3Vo song) {
        if (musicList == null)
            return;

        if (adapter == null)
            return;

        try {
            //删除本地、下载和早晚课列表中的数据库内容
            dbManager.deleteMusic("local", song.getMusicId());
            dbManager.deleteMusic("download", song.getMusicId());
            dbManager.deleteMusic("zaowanke", song.getMusicId());

            //删除已下载的文件
            //删除歌曲文件的lrc
            String lrcPath = song.getLrcPath();
            if (StringUtils.isEmpty(lrcPath)) {
                // Without a stored lyric path, the path is derived by replacing a trailing "mp3"
                // in the music path, so "/sdcard/a.mp3" becomes "/sdcard/a.lrc".
                lrcPath = song.getMusicPath().replaceAll("mp3$", "lrc");
            }

            File lrcFile = new File(lrcPath);
            File mp3File = new File(song.getMusicPath());

            // The list and the lyric file change only when the mp3 delete succeeds. The lyric
            // delete result is ignored, and the player is refreshed in both branches.
            if (mp3File.delete()) {
                musicList.remove(song);
                adapter.notifyDataSetChanged();
                Navigator.showToast(getActivity(), R.string.xiuxing_delete_successed);
                lrcFile.delete();
            } else {
                Navigator.showToast(getActivity(), R.string.xiuxing_delete_error);
            }

            refreshPlayerAfterRemove(song);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("数据库操作异常-删除数据库信息失败");
            String tips = String.format(getString(R.string.xiuxing_songke_delete_error), song.getName());
            Navigator.showToast(getActivity(), tips);
        }
    }



    //删除歌曲及其歌词、文本文件，并重置下载状态
    public void deleteSongFully(Mp3Vo song) {
        if (musicList == null)
            return;

        if (adapter == null)
            return;

        try {
            //删除本地、下载和早晚课列表中的数据库内容
            dbManager.deleteMusic("local", song.getMusicId());
            // Unlike deleteSongFile, this also sets the downloaded flag for the song's URL to 0.
            // It also deletes a sibling .txt file, derived the same way as the lyric path, so
            // "/sdcard/a.mp3" gives "/sdcard/a.txt".
            dbManager.setSongDownloaded(song.getMusicUrl(), 0);
            dbManager.deleteMusic("download", song.getMusicId());
            dbManager.deleteMusic("zaowanke", song.getMusicId());

            //删除已下载的文件
            //删除歌曲文件的lrc
            String lrcPath = song.getLrcPath();
            if (StringUtils.isEmpty(lrcPath)) {
                lrcPath = song.getMusicPath().replaceAll("mp3$", "lrc");
            }

            if (StringUtils.isEmpty(lrcPath)) {
                lrcPath = song.getMusicPath().replaceAll("mp3$", "lrc");
            }
            //删除文本文件
            String textPath = song.getMusicPath().replaceAll("mp3$", "txt");
            File txtFile = new File(textPath);
            File lrcFile = new File(lrcPath);
            File mp3File = new File(song.getMusicPath());

            if (mp3File.delete()) {
                musicList.remove(song);
                adapter.notifyDataSetChanged();
                Navigator.showToast(getActivity(), R.string.xiuxing_delete_successed);
                lrcFile.delete();
                txtFile.delete();
            } else {
                Navigator.showToast(getActivity(), R.string.xiuxing_delete_error);
            }

            refreshPlayerAfterRemove(song);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("数据库操作异常-删除数据库信息失败");
            String tips = String.format(getString(R.string.xiuxing_songke_delete_error), song.getName());
            Navigator.showToast(getActivity(), tips);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so the methods above have a database handle; DownloadedListFragment assigns it
        // again when it loads its list.
        dbManager = MusicDao.getInstance(getActivity());
    }
}
