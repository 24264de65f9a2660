/*
 * Drives the chanting screen, SongKeActivity, with one morning-lesson song. The song shows in the
 * morning list and is added to the evening list from there. A tap plays it only when storage is
 * mounted, and it is then removed from the morning list while the evening list keeps it. setUp
 * clears the MusicDao and MusicDbHelper singletons so each test's stores use its own application.
 * shown and row locate the visible fragment and build a list row without layout.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.SongKePlayActivity;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.bean.PlayVo;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.database.MusicDbHelper;

import static oms.mmc.xiuxingzhe.zuochan.PracticeZuoChanTest.started;
import static org.junit.Assert.*;

/** The morning and evening lesson lists of the chanting screen. */
@RunWith(RobolectricTestRunner.class)
public class PracticeLessonListsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        // The stores keep the first context they are given; each test has a new application.
        MusicDao.instance = null;
        MusicDbHelper.instance = null;
    }

    /**
     * Runs pending main-thread work so fragment transactions from a click are committed, then
     * returns the last attached fragment of the type, or null if there is none.
     */
    static <T extends Fragment> T shown(SongKeActivity songKe, Class<T> type) {
        ShadowLooper.idleMainLooper();
        T found = null;
        for (Fragment f : songKe.getSupportFragmentManager().getFragments()) {
            found = type.isInstance(f) ? type.cast(f) : found;
        }
        return found;
    }

    /**
     * Builds the row from the adapter rather than from laid-out children, so no layout pass is
     * needed. Past the end it returns null, which is how an empty list is detected.
     */
    static View row(Fragment list, int position) {
        ListView view = (ListView) list.getView().findViewById(R.id.expandable_list);
        ListAdapter adapter = view.getAdapter();
        return position < adapter.getCount() ? adapter.getView(position, null, view) : null;
    }

    @Test
    public void morningLessonMovesToTheEveningListAndLeavesIt() throws Exception {
        Mp3Vo song = new Mp3Vo();
        song.setMusicId("m-1");
        song.setName("大悲咒.mp3");
        song.setMusicPath("/sdcard/xiuxing/大悲咒.mp3");
        SongKeActivity songKe = Robolectric.buildActivity(SongKeActivity.class).setup().get();
        // Saved as type 1, the morning list.
        MusicDao.getInstance(songKe).saveMusic("zaowanke", song, 1);

        songKe.findViewById(R.id.xx_songke_main_zaoke_btn).performClick();
        MyZaokeFragment morning = shown(songKe, MyZaokeFragment.class);
        View first = row(morning, 0);
        // The title drops the .mp3 suffix and is numbered from 1, while the add toast below uses
        // the full file name.
        assertEquals("1.大悲咒", ((TextView) first.findViewById(R.id.expandable_list_item_title)).getText().toString());
        first.findViewById(R.id.buttonA).performClick();
        assertEquals(String.format(songKe.getString(R.string.xiuxing_songke_add_wanke_tip), "大悲咒.mp3"), ShadowToast.getTextOfLatestToast());

        // A tap on the row plays the morning list from that song, when storage is there.
        ListView list = (ListView) morning.getView().findViewById(R.id.expandable_list);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        list.performItemClick(first, 0, 0);
        assertEquals(songKe.getString(R.string.sd_not_exist), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list.performItemClick(first, 0, 0);
        // started comes from PracticeZuoChanTest and returns the started intent. playListIndex 1
        // is the morning list and playIndex 0 the tapped row.
        PlayVo play = (PlayVo) started(songKe, SongKePlayActivity.class).getSerializableExtra("playVo");
        assertEquals(1, play.playListIndex);
        assertEquals(0, play.playIndex);

        // Removed from the morning list, after confirming; the evening list keeps it.
        first.findViewById(R.id.buttonB).performClick();
        // The positive button confirms the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the list refresh after the delete before the row is checked.
        ShadowLooper.idleMainLooper();
        assertNull(row(morning, 0));
        morning.getView().findViewById(R.id.xx_songke_activity_left_btn).performClick();
        songKe.findViewById(R.id.xx_songke_main_wanke_btn).performClick();
        MyWankeFragment evening = shown(songKe, MyWankeFragment.class);
        assertEquals("1.大悲咒", ((TextView) row(evening, 0).findViewById(R.id.expandable_list_item_title)).getText().toString());
        // The database agrees: one type-2 row and no type-1 rows.
        assertEquals(1, MusicDao.getInstance(songKe).getMusicByType(2).size());
        assertTrue(MusicDao.getInstance(songKe).getMusicByType(1).isEmpty());
    }
}
