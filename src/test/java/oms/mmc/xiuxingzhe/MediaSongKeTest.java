/*
 * Robolectric tests that drive the chanting screens end to end: scanning and playing local songs,
 * the song store and its download lists, the player's lesson and dedication menus, and the player
 * service's saved position. Every test starts by calling AppTestSupport.freshDatabases and server,
 * marks external storage as mounted, then builds real activities and services and drives them by
 * clicks, broadcasts and simulated looper time. The song helper writes placeholder mp3 files and
 * registers a 120-second duration for each with ShadowMediaPlayer. MediaLibrary serves those files
 * as the device's media store, while downloaded and saveLocalSong write list rows straight through
 * MusicDao. musicService registers the service's binder before any screen binds, and
 * runStartCommand then delivers the start intent the screens sent, so the order of those two calls
 * matters.
 */
package oms.mmc.xiuxingzhe;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.bean.PlayVo;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.service.BaoKuService;
import oms.mmc.xiuxingzhe.service.MusicService;
import oms.mmc.xiuxingzhe.view.LrcView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chanting screens: local music, the player and its service, the song store and downloads. */
@RunWith(RobolectricTestRunner.class)
public class MediaSongKeTest {

    /**
     * The Robolectric application of the running test; every helper binds, broadcasts and reads
     * preferences through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media library, holding the mp3 files the test puts on the card. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Read on each query rather than at creation, so a test must set it before the scan runs;
         * it is static because Robolectric builds the provider instance itself.
         */
        static File[] songs = new File[0];

        /**
         * Returning true reports the provider as ready; it keeps no state of its own beyond the
         * static songs array.
         */
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores the uri, projection, selection, arguments and order, so every
            // query returns one row per file in songs.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME});
            for (int i = 0; i < songs.length; i++) {
                // For example, the second file gets id "901", its real length of 4096 bytes as
                // size, and a 120000 ms duration that matches the MediaInfo registered in song().
                cursor.addRow(new Object[]{"90" + i, songs[i].getName(), "<unknown>", "", songs[i].length(), 120000,
                        songs[i].getPath(), songs[i].getName()});
            }
            // The caller owns the cursor and closes it.
            return cursor;
        }

        // the media library is only read here
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are ignored: insert gives no uri, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes name.mp3 into dir and, when lrc is not null, name.lrc beside it with the same base
     * name, then returns the mp3 file.
     */
    static File song(File dir, String name, String lrc) throws Exception {
        File mp3 = new File(dir, name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            // The bytes are never decoded: ShadowMediaPlayer takes the song's length from the
            // MediaInfo registered below, so only the file's presence and size matter.
            out.write(new byte[4096]);
        }
        if (lrc != null) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".lrc"))) {
                out.write(lrc.getBytes("UTF-8"));
            }
        }
        // Keyed by the path string, so only a player given this exact path gets the 120000 ms
        // (02:00) duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(120000, 0));
        return mp3;
    }

    /** A finished download as DownloadManager leaves it: the mp3 in the music folder, a row in "download". */
    Mp3Vo downloaded(String name) throws Exception {
        Mp3Vo done = new Mp3Vo();
        // The id follows the "song-" plus name form that saveLocalSong also uses, for example
        // "song-心经".
        done.setMusicId("song-" + name);
        done.setName(name);
        // The file goes to the app's music folder, not into MediaLibrary.songs, so a scan never
        // finds it.
        done.setMusicPath(song(AppStorage.getMusicDir(), name, null).getPath());
        // Stored in the "download" list; the tests below expect a play started from that list to
        // carry playListIndex 3.
        MusicDao.getInstance(app).saveMusic("download", done, -1);
        return done;
    }

    /** The player service, bound as the system binds it. */
    ServiceController<MusicService> musicService() {
        // Only created here; the start command comes later through runStartCommand.
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class).create();
        // Any bindService for this component now connects to this same service instance, so this
        // must run before a screen's setup binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.get().onBind(null));
        return music;
    }

    /** The system runs the start command the screens sent; its broadcast makes them bind. */
    void runStartCommand(ServiceController<MusicService> music) {
        // Takes the start intent the screens sent and delivers it as the system would, with flags
        // 0 and start id 1.
        music.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Runs the broadcast and the bind callbacks that the start command queued on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localSongsAreScannedAddedAndPlayedWithLyrics() throws Exception {
        AppTestSupport.freshDatabases();
        AppTestSupport.server();
        // Set before any file is written under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        // The first lyric file has three lines but four time tags, because its middle line carries
        // both 00:01 and 00:03; the second song has no lyrics.
        MediaLibrary.songs = new File[]{
                song(dir, "南无阿弥陀佛", "[00:00.00]南无阿弥陀佛\n[00:01.00][00:03.00]阿弥陀佛\n[00:02.00]南无\n"),
                song(dir, "大悲咒", null)};
        // Registered under the MediaStore authority, so media queries from the scan reach
        // MediaLibrary.query.
        Robolectric.buildContentProvider(MediaLibrary.class).create(MediaStore.AUTHORITY);
        // Built before the screen so that the screen's bind finds the binder.
        ServiceController<MusicService> music = musicService();
        SongKeActivity songke = Robolectric.buildActivity(SongKeActivity.class, new Intent(app, SongKeActivity.class)).setup().get();
        // the tab strip holds its two labels at its fixed height, and the 我的 tab's content has room under it
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TabWidget tabs = (android.widget.TabWidget) songke.findViewById(android.R.id.tabs);
        View mine = songke.findViewById(R.id.realtabcontent);
        assertEquals(2, tabs.getTabCount());
        // The message shows both heights if the layout check fails; the content must sit below the
        // strip and be more than twice its height.
        assertTrue(mine.getHeight() + " under " + tabs.getHeight(), tabs.getHeight() > 0 && mine.getTop() >= tabs.getBottom() && mine.getHeight() > 2 * tabs.getHeight());
        // with no local songs yet, 本地梵音 opens the scan
        songke.findViewById(R.id.xx_songke_main_local_btn).performClick();
        // The scan screen is built from the intent the click started, which is how a started
        // activity is followed in these tests.
        SongKeLocalScanActivity scan = Robolectric.buildActivity(SongKeLocalScanActivity.class, shadowOf(songke).getNextStartedActivity()).setup().get();
        scan.findViewById(R.id.xiuxing_songke_local_scan).performClick();
        // Six simulated seconds are allowed for the scan to fill the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ListView found = (ListView) scan.findViewById(R.id.xiuxing_songke_local_activity_listview);
        assertEquals(2, found.getAdapter().getCount());
        TextView count = (TextView) scan.findViewById(R.id.xiuxing_songke_local_activity_head_num);
        // The counter reads selected over found; select-all turns 0/2 into 2/2.
        assertEquals("0/2", count.getText().toString());
        scan.findViewById(R.id.xiuxing_songke_my_local_select).performClick();
        assertEquals("2/2", count.getText().toString());
        scan.findViewById(R.id.xiuxing_songke_my_local_submit).performClick();
        // The toast carries the number of songs added, here 2, formatted into the string resource.
        assertEquals(scan.getString(R.string.xiuxing_songke_local_add_tip, 2), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());

        // With two songs now saved, the same button shows the local list in place instead of
        // starting the scan.
        songke.findViewById(R.id.xx_songke_main_local_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView local = (ListView) songke.findViewById(R.id.expandable_list);
        // Titles are numbered from 1, in the order the scan found the files.
        assertEquals("1.南无阿弥陀佛", title(local, 0));
        assertEquals("2.大悲咒", title(local, 1));
        local.performItemClick(null, 0, 0);
        ActivityController<SongKePlayActivity> playerCtl = Robolectric.buildActivity(SongKePlayActivity.class, shadowOf(songke).getNextStartedActivity()).setup();
        SongKePlayActivity player = playerCtl.get();
        // The player's name and times are only filled after the start command makes it bind.
        runStartCommand(music);
        TextView name = (TextView) player.findViewById(R.id.xiuxing_music_play_text_btn);
        assertEquals("南无阿弥陀佛", name.getText().toString());
        // The end time comes from the 120000 ms duration, shown as minutes and seconds.
        assertEquals("02:00", ((TextView) player.findViewById(R.id.xiuxing_songke_play_endtime)).getText().toString());
        assertEquals("南无阿弥陀佛", shadowOf(music.get()).getLastForegroundNotification().tickerText.toString());

        // the lyric line beside the mp3 follows the position, also after a seek
        LrcView lyrics = (LrcView) player.findViewById(R.id.LyricShow);
        // Four entries: the three lyric lines, with the middle one counted once for each of its
        // two time tags; the count is read from a private field.
        AppTestSupport.waitUntil(() -> ((List<?>) ReflectionHelpers.getField(lyrics, "mSentenceEntities")).size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At 1.5 seconds the entries start at 00:00, 00:01, 00:02 and 00:03, and the latest one
        // started is 00:01, index 1.
        assertEquals(1, (int) ReflectionHelpers.getField(lyrics, "mNowLineIndex"));
        // The start time shows whole seconds, so 1.5 seconds reads 00:01.
        assertEquals("00:01", ((TextView) player.findViewById(R.id.xiuxing_songke_play_starttime)).getText().toString());
        SeekBar seek = (SeekBar) player.findViewById(R.id.playSeekBar);
        seek.setProgress(3400);
        // setProgress from code fires no touch callbacks, so onStopTrackingTouch is called by
        // hand, as a user releasing the thumb would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Index 3 is the last entry, the 00:03 one.
        assertEquals(3, (int) ReflectionHelpers.getField(lyrics, "mNowLineIndex"));

        // next, then the notification's previous and play buttons
        player.findViewById(R.id.NextMusic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("大悲咒", name.getText().toString());
        assertEquals("大悲咒", shadowOf(music.get()).getLastForegroundNotification().tickerText.toString());
        // The notification's buttons send these broadcast actions; previous goes back from the
        // second song to the first.
        app.sendBroadcast(new Intent("oms.mmc.xiuxingzhe.service.music.previous"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("南无阿弥陀佛", name.getText().toString());
        app.sendBroadcast(new Intent("oms.mmc.xiuxingzhe.service.music.play"));
        shadowOf(Looper.getMainLooper()).idle();
        // The play action toggles, so it pauses the song that was playing; the button below
        // toggles it back on.
        assertFalse(SongKeBasePlayActivity.player.isPlaying());
        player.findViewById(R.id.PauseOrStart).performClick();
        assertTrue(SongKeBasePlayActivity.player.isPlaying());

        // a call pauses the song, which goes on when the call ends
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback and an idle state resumes it, without any looper idle in
        // between.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertFalse(SongKeBasePlayActivity.player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(SongKeBasePlayActivity.player.isPlaying());

        // list loop goes on to the next song when one ends; single mode repeats it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("大悲咒", name.getText().toString());
        player.findViewById(R.id.music_model).performClick();
        // One click sets the mode to 1 and stores it under "play_type"; the default 3 only answers
        // if the key were missing.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("play_type", 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("大悲咒", name.getText().toString());
        // The mini player bar on the main screen follows the same song.
        assertEquals("大悲咒", ((TextView) songke.findViewById(R.id.xiuxing_songke_paly_bottom_name)).getText().toString());
        // a closed player screen is no longer among the service's listeners
        playerCtl.pause().stop().destroy();
        // Read from the service's private listener set.
        assertFalse(((java.util.Set<?>) ReflectionHelpers.getField(music.get(), "listeners")).contains(player));

        // Close stops playback and takes the service out of the foreground.
        app.sendBroadcast(new Intent("oms.mmc.xiuxingzhe.service.music.close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SongKeBasePlayActivity.player.isPlaying());
        assertTrue(shadowOf(music.get()).isForegroundStopped());

        // the mini player opens the full player on the last song
        songke.findViewById(R.id.xiuxing_songke_play_bottom_layout).performClick();
        PlayVo last = (PlayVo) shadowOf(songke).getNextStartedActivity().getSerializableExtra("playVo");
        // 4 is the local list and 1 its second song, the last one played.
        assertEquals(4, last.playListIndex);
        assertEquals(1, last.playIndex);
        // removing a song from the local list keeps its file
        local.getAdapter().getView(1, null, local).findViewById(R.id.buttonC).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, local.getAdapter().getCount());
        // Unlike a download's delete, removing a local song keeps its file.
        assertTrue(MediaLibrary.songs[1].exists());

        // back returns to the main screen that opened the page
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // A single running task whose base is MainActivity; with it, back is expected to finish
        // with code 200 and the ext_flag extra.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        songke.findViewById(R.id.xiuxing_songjing_head_back).performClick();
        assertEquals(200, shadowOf(songke).getResultCode());
        assertEquals("param_xiuxing", shadowOf(songke).getResultIntent().getStringExtra("ext_flag"));
        assertTrue(songke.isFinishing());
    }

    @Test
    public void storeCategoriesListSongsWhoseDownloadStopsAtTheHiddenKey() throws Exception {
        AppTestSupport.freshDatabases();
        AppTestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServiceController<BaoKuService> downloads = Robolectric.buildService(BaoKuService.class).create();
        // The download service is bound the same way musicService binds the player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaoKuService.class), downloads.get().onBind(null));
        SongKeActivity songke = Robolectric.buildActivity(SongKeActivity.class, new Intent(app, SongKeActivity.class)).setup().get();
        View storeBadge = songke.findViewById(R.id.xiuxing_songke_baoku_new_flag);
        FragmentTabHost tabs = (FragmentTabHost) songke.findViewById(android.R.id.tabhost);
        // Tab 1 is the store.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(1, tabs.getCurrentTab());
        shadowOf(Looper.getMainLooper()).idle();
        // The store's new badge is gone once the store tab is open.
        assertEquals(View.GONE, storeBadge.getVisibility());
        ListView categories = (ListView) songke.findViewById(R.id.xiuxing_songke_baoku_listview);
        // The adapter is set only after the server answers, so the wait checks for it before
        // counting three categories.
        AppTestSupport.waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        assertEquals("佛乐", ((TextView) categories.getAdapter().getView(2, null, categories).findViewById(R.id.xiuxing_songke_baokku_item_name)).getText().toString());
        // The third category, 佛乐, opens its song list.
        categories.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView songs = (ListView) songke.findViewById(R.id.xiuxing_songke_search_listview);
        AppTestSupport.waitUntil(() -> songs.getAdapter().getCount() == 3);
        View first = songs.getAdapter().getView(0, null, songs);
        assertEquals("1.佛乐第1首", ((TextView) first.findViewById(R.id.xiuxing_songke_search_item_name)).getText().toString());
        // The download button on the first song's row.
        first.findViewById(R.id.xiuxing_songke_search_item_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the song is queued, but its address arrives 3DES-encrypted and the key is hidden
        assertTrue(((BaoKuService.LocalBinder) downloads.get().onBind(null)).getDownloadManager().getTasks().isEmpty());

        // The left button leaves the song list for the store's main view.
        songke.findViewById(R.id.xx_songke_activity_left_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the search box finds songs by name
        ((EditText) songke.findViewById(R.id.xiuxing_songke_baoku_edittext)).setText("晚课");
        songke.findViewById(R.id.xiuxing_songke_baoku_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = (ListView) songke.findViewById(R.id.xiuxing_songke_search_listview);
        AppTestSupport.waitUntil(() -> found.getAdapter().getCount() == 3);
        // row returns null when no row has this text, so non-null means the song was found.
        assertNotNull(row(found, R.id.xiuxing_songke_search_item_name, "2.晚课第2首"));
        songke.findViewById(R.id.xx_songke_activity_left_btn).performClick();
        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The downloads entry shows its new flag after a song was queued.
        assertEquals(View.VISIBLE, songke.findViewById(R.id.xiuxing_songke_download_new_flag).getVisibility());
        Mp3Vo done = downloaded("南无观世音菩萨");
        songke.findViewById(R.id.xx_songke_main_download_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 下载中 tab counts queued songs in its label.
        RadioButton downloading = (RadioButton) songke.findViewById(R.id.xx_songke_download_radio_2);
        downloading.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView queue = (ListView) songke.findViewById(R.id.xiuxing_songke_download_right_listview);
        assertEquals("下载中(1)", downloading.getText().toString());
        View row = row(queue, R.id.xiuxing_songke_download_item_name, "佛乐第1首");
        // The row's action reads as start, since the song is not downloading.
        assertEquals(songke.getString(R.string.xiuxing_download_start), ((TextView) row.findViewById(R.id.xiuxing_songke_download_item_action)).getText().toString());
        row.findViewById(R.id.xiuxing_songke_download_item_delete).performClick();
        // Deleting a queued song updates the label at once, with no dialog and no idle.
        assertEquals("下载中(0)", downloading.getText().toString());

        // the finished one goes to the evening lesson, plays and is deleted
        RadioButton downloaded = (RadioButton) songke.findViewById(R.id.xx_songke_download_radio_1);
        downloaded.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) songke.findViewById(R.id.expandable_list);
        assertEquals("已下载(1)", downloaded.getText().toString());
        row = row(list, R.id.expandable_list_item_title, "1.南无观世音菩萨");
        // buttonB adds to the evening lesson; the second click on the same song only reports that
        // it is already there.
        row.findViewById(R.id.buttonB).performClick();
        assertEquals("《南无观世音菩萨》已加入晚课", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.buttonB).performClick();
        assertEquals("已经添加到晚课了", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0);
        PlayVo play = (PlayVo) shadowOf(songke).getNextStartedActivity().getSerializableExtra("playVo");
        // 3 is the download list and 0 its only song.
        assertEquals(3, play.playListIndex);
        assertEquals(0, play.playIndex);
        row.findViewById(R.id.buttonC).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting a downloaded song removes its file as well.
        assertFalse(new File(done.getMusicPath()).exists());
        assertEquals("已下载(0)", downloaded.getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void playerAddsTheSongToTheMorningLessonAndDedicatesItsMerit() throws Exception {
        AppTestSupport.freshDatabases();
        AppTestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Logs in so that UserManager has a user id for the server calls below.
        AppTestSupport.login("13900000802");
        downloaded("心经");
        PlayVo play = new PlayVo();
        // Points the player at the download list's first song, the one just saved.
        play.playListIndex = 3;
        play.playIndex = 0;
        ServiceController<MusicService> music = musicService();
        SongKePlayActivity player = Robolectric.buildActivity(SongKePlayActivity.class,
                new Intent(app, SongKePlayActivity.class).putExtra("playVo", play)).setup().get();
        runStartCommand(music);
        assertEquals("心经", ((TextView) player.findViewById(R.id.xiuxing_music_play_text_btn)).getText().toString());

        // the more button's menu adds the playing song to the morning lesson once
        for (String toast : new String[]{"《心经》已加入早课", "已经添加到早课了"}) {
            // The popup is opened again on each pass; its grid has two items, and item 0 adds to
            // the morning lesson.
            player.findViewById(R.id.music_more).performClick();
            GridView menu = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_grid);
            assertEquals(2, menu.getAdapter().getCount());
            menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        // List type 1 now holds the song.
        assertEquals("心经", MusicDao.getInstance(app).getMusicByType(1).get(0).getName());

        // dedication sends the prayer to the server as a chanting record
        player.findViewById(R.id.xiuxing_music_play_huixiang).performClick();
        Dialog dedication = ShadowDialog.getLatestDialog();
        // nanoTime makes the prayer unique, so only a record from this run can end the wait.
        String prayer = "愿以此功德回向众生 " + System.nanoTime();
        ((EditText) dedication.findViewById(R.id.xiuxing_huixiang_input)).setText(prayer);
        dedication.findViewById(R.id.xiuxing_lifo_huixiang_2_confirm_2).performClick();
        assertEquals(player.getString(R.string.xiuxing_songke_finish), ShadowToast.getTextOfLatestToast());
        // The holder works as a state: "" means no answer yet to check, null means a request is in
        // flight, and any other value is the last answer.
        String[] records = {""};
        AppTestSupport.waitUntil(() -> {
            // An answer holding the prayer ends the wait; a pending request, null, keeps waiting
            // without sending another.
            if (records[0] == null || records[0].contains(prayer)) {
                return records[0] != null;
            }
            // An answer without the prayer, or the start, sends a fresh request for the first page
            // of ten records.
            records[0] = null;
            ApiService.getPracticeInfo(UserManager.getInstance().getUserId(), 1, 10, result -> records[0] = result.getContent());
            return false;
        });

        // listening to the end (a minute or more) earns merit
        int before = merit();
        // Playing past the 120-second end is what earns merit; the wait then polls the server
        // until the count rises.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        AppTestSupport.waitUntil(() -> merit() > before);
    }

    @Test
    public void repeatOneOnAMissingSongShowsTheToastAndPlaysNothing() throws Exception {
        AppTestSupport.freshDatabases();
        AppTestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file is never written, so the list row points at a missing song.
        saveLocalSong("往生咒", new File(AppStorage.getMusicDir(), "往生咒.mp3"));
        ServiceController<MusicService> music = musicService();
        MusicService.PlayerBinder binder = (MusicService.PlayerBinder) music.get().onBind(null);
        // Repeat-one is set through the binder before any screen connects.
        binder.setPlayMode(1);
        // the player screen opened on the song plays it once the service connects
        PlayVo play = new PlayVo();
        // List 4 is the local list, and 0 its only song.
        play.playListIndex = 4;
        play.playIndex = 0;
        Robolectric.buildActivity(SongKePlayActivity.class, new Intent(app, SongKePlayActivity.class).putExtra("playVo", play)).setup();
        runStartCommand(music);
        // The missing file gives this toast and no playback.
        assertEquals(app.getString(R.string.xiuxing_songke_file_not_exits), ShadowToast.getTextOfLatestToast());
        assertFalse(binder.isPlaying());
    }

    @Test
    public void playButtonStartsTheFirstSongWhenTheSavedPositionIsPastTheList() throws Exception {
        AppTestSupport.freshDatabases();
        AppTestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String name : new String[]{"南无阿弥陀佛", "大悲咒"}) {
            // Two local songs, indexes 0 and 1, each with a real file and media info.
            saveLocalSong(name, song(AppStorage.getMusicDir(), name, null));
        }
        // the last session played the sixth song of a longer local list
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("play_list_position", 4).putInt("play_position", 5).commit();
        ServiceController<MusicService> music = musicService();
        SongKeActivity songke = Robolectric.buildActivity(SongKeActivity.class, new Intent(app, SongKeActivity.class)).setup().get();
        runStartCommand(music);
        // With the saved position out of range, the play button starts the first song, index 0.
        songke.findViewById(R.id.xiuxing_songke_play_start_player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SongKeBasePlayActivity.player.isPlaying());
        assertEquals(0, SongKeBasePlayActivity.player.getPlayIndex());
        assertEquals("南无阿弥陀佛", ((TextView) songke.findViewById(R.id.xiuxing_songke_paly_bottom_name)).getText().toString());
    }

    /** Puts a song with this name and file into the local list. */
    private void saveLocalSong(String name, File file) {
        Mp3Vo vo = new Mp3Vo();
        // Same row shape as downloaded(), but in the "local" list and with no check that the file
        // exists.
        vo.setMusicId("song-" + name);
        vo.setName(name);
        vo.setMusicPath(file.getPath());
        MusicDao.getInstance(app).saveMusic("local", vo, -1);
    }

    /** The user's merit, as the server reports it. */
    static int merit() throws Exception {
        String[] content = new String[1];
        // The array holds the callback's answer; the wait below polls until it is set.
        ApiService.getMemberMerit(UserManager.getInstance().getUserId(), result -> content[0] = result.getContent());
        AppTestSupport.waitUntil(() -> content[0] != null);
        // Throws if the answer lacks an integer "merit" field.
        return new JSONObject(content[0]).getInt("merit");
    }

    static View row(ListView list, int textId, String text) {
        // Each row is built anew from the adapter with no view to reuse; the first row whose text
        // matches is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) v.findViewById(textId)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    static String title(ListView list, int position) {
        // The numbered title of the row at that position, for example "1.南无阿弥陀佛".
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.expandable_list_item_title)).getText().toString();
    }
}
