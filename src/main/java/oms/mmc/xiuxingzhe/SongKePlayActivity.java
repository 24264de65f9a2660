/*
 * Drives the chant-playback screen: it binds the player controls, lyrics view, progress bar and
 * cover animation, and turns clicks into calls on the player inherited from
 * SongKeBasePlayActivity. Lyrics are parsed on an LrcLoadThread, then handed to the UI through the
 * static handler. The self-reposting lrcRunnable then keeps the lyric line in step with the
 * playback position. The lyrics view, song-name view, progress bar, handler and lyric state are
 * static, so they hold whichever screen bound them last. onCreate must run before loadLyrics or
 * lrcRunnable, because both post to the handler it creates.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.social.plugin.ShareManager;
import oms.mmc.social.plugin.WechatTimeLineSharePlugin;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.adapter.MenuItemAdapter;
import oms.mmc.xiuxingzhe.bean.LrcContent;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.bean.PlayVo;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.LrcParser;
import oms.mmc.xiuxingzhe.util.MeditationRewardUtils;
import oms.mmc.xiuxingzhe.util.MenuCreator;
import oms.mmc.xiuxingzhe.util.PlaybackListener;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.view.LrcView;
import oms.mmc.xiuxingzhe.view.OptionsPopupWindow;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class SongKePlayActivity extends SongKeBasePlayActivity implements Handler.Callback, PlaybackListener {
    /**
     * True when the app language type is non-zero; showSongName then converts song names with
     * TextConverter, and the same flag is passed to each new LrcParser.
     */
    private static boolean showLyric;

    /**
     * 封面图片
     */
    private ImageView coverImage;

    /**
     * 控制按钮，上一首，下一首
     */
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton playPauseButton;
    private ImageButton modeButton;
    private static TextView songNameView;
    private TextView startTimeView;
    private TextView endTimeView;
    private static SeekBar progressBar;

    /**
     * Taken from the cover image background in bindViews, stopped in onPause and onDestroy, and
     * restarted in onResume.
     */
    private AnimationDrawable coverAnimation = null;

    private UserManager sessionManager;
    /**
     * Record type sent with every merit submission in submitHuixiang; nothing in this class
     * changes it from 1.
     */
    private int recordType = 1;
    private String userId;
    /**
     * 歌词控制 Begin
     */
    static LrcParser lrcParser;

    /**
     * Static so the static loadLyrics and lrcRunnable can reach it; null means no screen is
     * showing lyrics, and both then return at once.
     */
    static LrcView lrcView;

    /**
     * Starts as an empty list in onCreate and is replaced on the handler thread once parsing ends,
     * so getLrcIndex never sees a half-built list.
     */
    static List<LrcContent> lrcContents;
    private LinearLayout popupLayout;
    private MusicDao songkeDbHelper;
    private OptionsPopupWindow optionsPopup; // 自定义的菜单Dialog
    private Menu optionsMenu;
    private String songName;
    /**
     * Created in onCreate; what 1 carries a song file name to display, what 0 and other codes are
     * ignored, and posted runnables run on the thread that built it.
     */
    public static Handler handler; // 歌词滚动控制


    /**
     * Last position and duration read while playing; kept when paused so the lyric line stays put.
     */
    private static int playPosition;
    private static int playDuration;
    /** Lyric line of the current position; the base's currentIndex is the track. */
    private static int lrcIndex = 0;

    /**
     * 歌词滚动线程的Runnable
     */
    public static Runnable lrcRunnable = new Runnable() {
        @Override
        public void run() {
            if (lrcView == null) return;
            lrcView.setCurrentIndex(getLrcIndex());
            lrcView.invalidate();
            // Reposts itself every 100 ms, so the loop runs until lrcView is cleared or onDestroy
            // removes the callback.
            handler.postDelayed(lrcRunnable, 100);
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs before every branch, including share, back and menu clicks.
            loadPlaylist();

            if (view.getId() == R.id.music_share) {
                shareSongke();
                return;
            } else if (view.getId() == R.id.NextMusic) {
                // Next and previous are the only branches that reach the showSongName call after
                // the if-chain; every other branch returns first, and an empty list or missing
                // player returns without changes.
                if (player != null && !playList.isEmpty()) {
                    player.playNext();
                } else {
                    return;
                }
            } else if (view.getId() == R.id.BeforMusic) {
                if (player != null && !playList.isEmpty()) {
                    player.playPrevious();
                } else {
                    return;
                }
            } else if (view.getId() == R.id.PauseOrStart) {

                if (player != null && !playList.isEmpty()) {
                    // A play index of -1 means nothing has started, so the first track is played
                    // and its name shown; a paused track resumes from its own index.
                    if (!player.isPlaying() && player.getPlayIndex() == -1 && !playList.isEmpty()) {
                        showSongName(playList.get(0).getName());
                        player.playTrack(playListType, 0);
                    } else if (player.isPlaying()) {
                        player.pause();
                    } else if (player.getPlayIndex() != -1) {
                        // 从当前曲目继续播放
                        player.playTrack(playListType, player.getPlayIndex());
                    }
                    // Runs after any of the three play/pause paths, so the screen reflects the new
                    // state straight away.
                    syncPlaybackState();
                }
                return;
            } else if (view.getId() == R.id.music_model) {
                if (player == null) {
                    return;
                }
                int playMode = player.getPlayMode();
                // Only modes 1 and 3 toggle between each other; any other mode value is left
                // unchanged.
                if (playMode == 1) {
                    // 改为列表播放
                    player.setPlayMode(3);
                } else if (playMode == 3) {
                    player.setPlayMode(1);
                }
                return;
            } else if (view.getId() == R.id.xiuxing_music_play_left_btn) {
                finish();
                return;
            } else if (view.getId() == R.id.xiuxing_music_play_huixiang) {// 回向
                // 回向公德
                if (sessionManager.isLoggedIn()) {// 获取用户登录状态
                    showHuixiangDialog();
                } else {
                    // A guest is asked to log in first; a successful login returns through
                    // onActivityResult with request code 1100.
                    showLoginDialog();
                }
                return;
            } else if (view.getId() == R.id.music_more) {// 更多菜单按钮
                // The more button toggles the custom popup, because onMenuOpened replaces the
                // system menu with it.
                if (optionsPopup != null && optionsPopup.isShowing()) {
                    closeOptionsMenu();
                } else {
                    openOptionsMenu();
                }
                return;
            } else {
                return;
            }
            // 显示当前播放歌曲名称
            showSongName(playList.get(player.getPlayIndex()).getName());
        }

    };

    // 弹出菜单中显示的菜单项
    private Set<Integer> menuItemIds = new HashSet<Integer>();

    /**
     * Rebuilt on every open: the grid gets a fresh adapter over the filtered items, and a new
     * OptionsPopupWindow wraps popupLayout, which must already be inflated.
     */
    private void setupPopupMenu(Menu menu) {
        GridView menuGrid = (GridView) popupLayout.findViewById(R.id.menu_grid);
        List<MenuItem> itemList = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            // Items are kept by their order value, matched against the orders collected in
            // initMenuIds; items whose order is not in the set are left out.
            if (menuItemIds.contains(menu.getItem(i).getOrder())) {
                itemList.add(menu.getItem(i));
            }
        }
        MenuItemAdapter menuItemAdapter = new MenuItemAdapter(this, itemList);
        menuGrid.setAdapter(menuItemAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The adapter's long item id is narrowed to int through a string; 1 registers the
                // playing track as a morning lesson, 2 as an evening one, and with no track
                // playing (index -1) nothing is saved.
                switch (Integer.valueOf(String.valueOf(id))) {
                    case 1://  早课登记 id = 1
                        // 添加播放的歌曲为早课
                        if (player.getPlayIndex() != -1) {
                            addSongkeRecord(playList.get(player.getPlayIndex()), 1);
                        }
                        break;
                    case 2:// 晚课登记 id = 2
                        // 添加播放的歌曲为晚课
                        if (player.getPlayIndex() != -1) {
                            addSongkeRecord(playList.get(player.getPlayIndex()), 2);
                        }
                        break;
                    default:
                        break;
                }
                // The popup closes after any item click, including ids with no action.
                optionsPopup.dismiss();
            }
        });
        // Anchored to the decor view and the bottom bar layout.
        optionsPopup = new OptionsPopupWindow(this, getWindow().getDecorView(), findViewById(R.id.xiuxing_songke_play_bottom_layout), popupLayout);
    }

    /**
     * 读取歌词信息
     *
     * @param mp3Vo 音乐文件数据实体类
     * @throws java.io.IOException 文件读写IO异常
     */
    public static void loadLyrics(Mp3Vo mp3Vo) throws IOException {
        // Runs on an LrcLoadThread; with no lyrics view bound it does nothing.
        if (lrcView == null) return;

        String lyricName = mp3Vo.getName();
        String lyricPath = mp3Vo.getMusicPath();
        // The name swaps every literal "mp3" for "lrc", while the path only swaps a trailing
        // "mp3": "/x/a.mp3" becomes "/x/a.lrc".
        lyricName = lyricName.replace("mp3", "lrc");
        lyricPath = lyricPath.replaceAll("mp3$", "lrc");
        File f = new File(lyricPath);
        lrcParser = new LrcParser(showLyric);
        // A lyric file next to the audio file takes priority; otherwise the lyrics directory is
        // searched by the converted name.
        if (f.exists()) {
            // 加载与音频文件同路径的同名歌词文件
            lrcParser.loadLrc(lyricPath);
        } else {
            // 在歌词文件夹中查找歌词
            lrcParser.findLrcFile(AppStorage.getLyricsDir().toString(), lyricName);
        }
        final List<LrcContent> newContents = lrcParser.getLrcList();
        // List and view updates are posted to the handler thread; the scroll loop is then posted
        // after them, so its first tick already sees the new lines.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lrcContents = newContents;
                if (lrcView != null) lrcView.setmSentenceEntities(newContents);
            }
        });
        // 通过 Handler 执行歌词滚动的线程
        handler.post(lrcRunnable);
    }

    /**
     * 根据播放进度计算当前歌词行号
     *
     * @return 目标歌词行号
     */
    public static int getLrcIndex() {
        // Returns the previous lrcIndex unchanged when there is no player, or when the cached
        // position is not below the duration.
        if (player != null) {
            // Position and duration are refreshed only while playing, so a paused track keeps its
            // last line.
            if (player.isPlaying()) {
                playPosition = player.getCurrentPosition();
                playDuration = player.getDuration();
            }

            if (playPosition < playDuration) {
                for (int i = 0; i < lrcContents.size(); i++) {
                    if (i < lrcContents.size() - 1) {
                        if (playPosition < lrcContents.get(i).getLrcSize() && i == 0) {
                            lrcIndex = i;
                        }
                        if (playPosition > lrcContents.get(i).getLrcSize() && playPosition < lrcContents.get(i + 1).getLrcSize()) {
                            lrcIndex = i;
                        }
                    }
                    // Past the last line's start time, the last line stays selected.
                    if (i == lrcContents.size() - 1 && playPosition > lrcContents.get(i).getLrcSize()) {
                        lrcIndex = i;
                    }

                }
            }
        }
        return lrcIndex;
    }

    /**
     * 新建一个线程任务处理歌词加载
     */
    public static class LrcLoadThread extends Thread {
        /**
         * Runs loadLyrics off the UI thread; an IOException is only printed, leaving the previous
         * lyrics in place.
         */
        Mp3Vo mp3Vo;

        public LrcLoadThread(Mp3Vo mp3Vo) {
            this.mp3Vo = mp3Vo;
        }

        @Override
        public void run() {
            try {
                loadLyrics(mp3Vo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initMenuIds() {
        // Only the morning and evening entries go into the popup filter used by setupPopupMenu.
        menuItemIds.add(Constants.PopupMenu.ADD_ZAO.getMenu());
        menuItemIds.add(Constants.PopupMenu.ADD_WAN.getMenu());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final PlayVo playVo = (PlayVo) getIntent().getSerializableExtra("playVo");
        // Track index and playlist type are set before super.onCreate, so the base class sees them
        // during its own setup.
        currentIndex = playVo.playIndex;
        playListType = playVo.playListIndex;
        setShowTopBar(false);
        super.onCreate(savedInstanceState);

        // Read after super.onCreate, since it needs the app context the base provides.
        showLyric = getAppContext().getLanguageType() == 0 ? false : true;

        setContentView(R.layout.xiuxing_songke_play);
        // Must exist before the scroll loop first calls getLrcIndex, which iterates it.
        lrcContents = new ArrayList<LrcContent>();
        bindViews();
        initPlaylist();

        optionsMenu = MenuCreator.createMenu(this, R.menu.pop_menu);
        // Assigned after bindViews and initPlaylist, so no code that posts to it may run before
        // this point.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    return;
                }

                if (msg.what == 1) {
                    // ".mp3" is stripped from the name, and the result is kept in songName for the
                    // share texts.
                    songName = msg.obj.toString().replace(".mp3", "");
                    showSongName(songName);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        if (coverAnimation != null && coverAnimation.isRunning()) {
            coverAnimation.stop();
        }
        // Only this screen's own lyrics view is released; a second player screen keeps its own.
        if (lrcView == findViewById(R.id.LyricShow)) {
            // Stops the 100 ms loop before the shared view reference is dropped.
            handler.removeCallbacks(lrcRunnable);
            lrcView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        // The popup layout is inflated only before the first popup exists; later opens reuse it.
        if (optionsPopup == null) {
            popupLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_menu_layout, null, false);
        }
        setupPopupMenu(optionsMenu);
        optionsPopup.showPopup();
        // Returning false stops the system menu from showing; only the custom popup appears.
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Assumes a popup was already built by onMenuOpened.
        optionsPopup.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (coverAnimation != null && coverAnimation.isRunning()) {
            coverAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lazily reacquired in case the field is null; start is called on every resume, since
        // onPause stops it.
        if (coverAnimation == null) {
            coverAnimation = (AnimationDrawable) coverImage.getBackground();
        }
        coverAnimation.start();
    }

    public void showHuixiangDialog() {
        // Built fresh on each call, with the default merit text preselected to its end.
        Dialog dialog = new Dialog(this, R.style.custtom_dialog);
        dialog.setContentView(R.layout.xiuxing_lifo_huixiang_2_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.xiuxing_huixiang_input);
        String inputText = getString(R.string.huixianggongde_content);
        editText.setText(inputText);
        editText.setSelection(inputText.length());

        Button buttonShare = (Button) dialog.findViewById(R.id.xiuxing_lifo_huixiang_2_confirm);
        Button buttonConfirm = (Button) dialog.findViewById(R.id.xiuxing_lifo_huixiang_2_confirm_2);
        buttonConfirm.setText(getString(R.string.xiuxing_huixiang_2_button_2));
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SongKePlayActivity.this, "songke", "直接回向");
                // Submits whatever text is in the box; empty input is handled inside
                // submitHuixiang.
                submitHuixiang(editText.getText().toString());
                dialog.dismiss();
            }
        });
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SongKePlayActivity.this, "songke", "微信朋友圈回向");
                String message = String.format(getString(R.string.xiuxing_share_songke), songName);
                // The timeline plugin is looked up by type 6 and cast; it shares the screen bitmap
                // with the formatted song text.
                WechatTimeLineSharePlugin wechatTimeLinePlugin = (WechatTimeLineSharePlugin) ShareManager.getInstance(SongKePlayActivity.this).findByType(6);
                Bitmap bitmap = ShareUtil.getShareBitmap(SongKePlayActivity.this);
                wechatTimeLinePlugin.share(getActivity(), getString(R.string.xiuxing_share_url), bitmap, message, getString(R.string.xiuxing_lifo_gp_share));
                dialog.dismiss();
            }
        });
        // Skips showing when the activity is already finishing, since a dialog cannot attach to a
        // closing window.
        if (!isFinishing()) {
            dialog.show();
        }

    }


    @Override
    public void setMaxProgress(int max) {
        // Both views take milliseconds; the bar's max sets the range that seek positions are read
        // from.
        endTimeView.setText(formatTime(max));
        progressBar.setMax(max);
    }


    public void showSongName(String songName) {
        TextView textView = songNameView;
        // Uses the static view, so it writes to whichever screen last ran bindViews.
        if (showLyric) {
            textView.setText(TextConverter.convert(songName));
        } else {
            textView.setText(songName);
        }

    }

    public void addSongkeRecord(Mp3Vo mp3Vo, int type) {
        songkeDbHelper = MusicDao.getInstance(this);
        // Looks up the track by music id and type, so the same song may be registered once as
        // morning and once as evening.
        Cursor cursor = songkeDbHelper.queryByMusicIdAndType(mp3Vo.getMusicId(), type);
        if (cursor != null) {
            // 如果数据库中没有该记录，插入该记录
            if (cursor.getCount() == 0) {
                // Saved under the "zaowanke" key; type 1 and 2 each get their own toast, showing
                // the name without ".mp3".
                songkeDbHelper.saveMusic("zaowanke", mp3Vo, type);
                if (type == 1) {
                    Navigator.showToast(getActivity(), String.format(getString(R.string.xiuxing_songke_add_zaoke_tip), mp3Vo.getName().replace(".mp3", "")));
                } else if (type == 2) {
                    Navigator.showToast(getActivity(), String.format(getString(R.string.xiuxing_songke_add_wanke_tip), mp3Vo.getName().replace(".mp3", "")));
                }
            } else {// 提示用户已经添加过了
                if (type == 1) {
                    Navigator.showToast(getActivity(), String.format(getString(R.string.xiuxing_songke_add_tip_1), getString(R.string.xiuxing_zaoke)));
                } else if (type == 2) {
                    Navigator.showToast(getActivity(), String.format(getString(R.string.xiuxing_songke_add_tip_1), getString(R.string.xiuxing_wanke)));
                }
            }
            // Closed only when the query returned a cursor; a null cursor shows no toast at all.
            cursor.close();
        }
    }

    @Override
    public void bindViews() {
        initMenuIds();

        coverImage = (ImageView) findViewById(R.id.xiuxing_songke_play_image);

        // The cover background is an animation-list drawable; the cast to AnimationDrawable
        // depends on that.
        coverImage.setBackgroundResource(R.drawable.anim_bg);
        coverAnimation = (AnimationDrawable) coverImage.getBackground();
        coverAnimation.start();

        prevButton = (ImageButton) findViewById(R.id.BeforMusic);
        nextButton = (ImageButton) findViewById(R.id.NextMusic);
        playPauseButton = (ImageButton) findViewById(R.id.PauseOrStart);
        modeButton = (ImageButton) findViewById(R.id.music_model);
        progressBar = (SeekBar) findViewById(R.id.playSeekBar);

        songNameView = (TextView) findViewById(R.id.xiuxing_music_play_text_btn);
        startTimeView = (TextView) findViewById(R.id.xiuxing_songke_play_starttime);
        endTimeView = (TextView) findViewById(R.id.xiuxing_songke_play_endtime);

        prevButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);
        playPauseButton.setOnClickListener(buttonClickListener);
        modeButton.setOnClickListener(buttonClickListener);
        findViewById(R.id.music_share).setOnClickListener(buttonClickListener);
        findViewById(R.id.xiuxing_music_play_huixiang).setOnClickListener(buttonClickListener); // 回向标识
        findViewById(R.id.xiuxing_music_play_left_btn).setOnClickListener(buttonClickListener);
        findViewById(R.id.music_more).setOnClickListener(buttonClickListener); // 更多菜单按钮
        /** 歌词显示者 **/
        lrcView = (LrcView) findViewById(R.id.LyricShow);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the start-time label here; programmatic progress goes through
                // setPlayProgress.
                if (fromUser) {
                    startTimeView.setText(formatTime(seekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While seeking is true, the shared flag stays raised until the drag ends.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The player seeks only once, on release, to the bar's progress in milliseconds.
                if (player != null) player.seekTo(seekBar.getProgress());// 改变播放器播放进度
            }
        });
    }

    @Override
    public void setPlayProgress(int progress) {
        // Keeps the label and bar in step for progress pushed from outside this class.
        startTimeView.setText(formatTime(progress));
        progressBar.setProgress(progress);
    }

    public boolean submitHuixiang(String content) {
        // Blank text only shows a hint; non-blank text shows the finish toast and updates the
        // local record before any network call.
        if (!TextUtils.isEmpty(content)) {
            Navigator.showToast(this, getString(R.string.xiuxing_songke_finish));
            MeditationRewardUtils.updateSongkeRecord(this);
            // The server call is skipped when offline, but the local record update above still
            // happens.
            if (NetworkUtil.isNetworkAvailable(this)) {
                ApiService.setPracticeInfo(userId, content, NetworkUtil.getClientInfo(this), recordType,
                        meritCallback);
            }
        } else {
            Navigator.showToast(this, getString(R.string.xiuxing_jilu_empty_tip));
        }
        // Returns true whatever the input.
        return true;
    }

    public ResultCallback<BaseData> meritCallback = new ResultCallback<BaseData>() {

        @Override
        public void onResult(BaseData result) {
            String msg;
            // Status 1 logs success and 0 logs failure; any other status is ignored. Nothing is
            // shown to the user.
            if (result.getStatus() == 1) {
                msg = "回向功德成功";
            } else if (result.getStatus() == 0) {
                msg = "回向功德失败";
            } else {
                return;
            }
            Logger.d(msg);
        }
    };

    @Override
    public void onDurationReady(int playMode) {
        // Mode 3 shows the loop icon and 1 the single-track icon; other modes leave the icon as it
        // was.
        if (playMode == 3) {
            modeButton.setBackgroundResource(R.drawable.xiuxing_music_xunhuan);
        } else if (playMode == 1) {
            modeButton.setBackgroundResource(R.drawable.xiuxing_music_danqu);
        }
    }

    public String formatTime(int duration) {
        // 3725000 ms gives 3725 s, which is 62 minutes, reduced to 2 by the modulo, and 5 seconds,
        // so "02:05"; hours are not shown.
        duration /= 1000;// 得到的单位是毫秒，此处把它转为秒
        int minute = duration / 60; // 分钟数
        minute %= 60; // 分钟数是60的倍数的取余
        int second = duration % 60;// 秒数
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void initPlaylist() {
        loadPlaylist();

        sessionManager = UserManager.getInstance();
        // The user id is cached here and refreshed only after a successful login result.
        userId = sessionManager.getUserId();
        // 显示当前播放歌曲名称
        if (currentIndex >= 0 && currentIndex < playList.size()) showSongName(playList.get(currentIndex).getName());
    }

    /**
     * 登录 dialog
     */
    public void showLoginDialog() {
        // 确认登录
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share one listener; only the positive button starts login, with
                // request code 1100.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    UserManager.startLoginForResult(getActivity(), 1100);
                }
            }
        };
        // 显示登录 dialog
        new CustomDialog.Builder(this).setTitle(R.string.xiuxing_register_dialog_title)
                // 提示文字
                .setMessage(R.string.xiuxing_register_dialog_tip)
                // 确认登录
                .setPositiveButton(R.string.xiuxing_register_dialog_bt1, listener)
                .setNegativeButton(R.string.xiuxing_chanzuo_stop_btn_2, listener).show();
    }

    public void shareSongke() {
        // songName is set only by handler messages, so it holds the last name posted there.
        String message = String.format(getString(R.string.xiuxing_share_songke), songName);
        Bitmap bitmap = ShareUtil.getShareBitmap(this);
        ShareUtil.share(getActivity(), bitmap, message, getString(R.string.xiuxing_share_url_2));
    }

    @Override
    public void refreshPlayState() {
        super.refreshPlayState();
        // The button shows pause while playing and play otherwise; with no player, only the base
        // refresh runs.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            playPauseButton.setBackgroundResource(R.drawable.xiuxing_pause_music_btn);
        } else {
            playPauseButton.setBackgroundResource(R.drawable.xiuxing_play_music_btn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        switch (requestCode) {
            case 1100: {
                // Only a successful login with request code 1100 refreshes the cached user id;
                // other results are ignored.
                if (resultCode == Activity.RESULT_OK) {
                    userId = sessionManager.getUserId();
                }
                break;
            }
        }
    }
}
