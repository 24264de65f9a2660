/*
 * Checks that rows in the morning lesson list open their action area one at a time. Two songs are
 * saved through MusicDao, and SongKeActivity's morning button brings up a MyZaokeFragment whose
 * list is an ActionSlideExpandableListView. Tapping the second row's toggle after the first must
 * hide the first row's action area. The check builds fresh row views from the adapter, so it reads
 * state the list keeps, not state left on the old views.
 */
package oms.mmc.slideexpandable.library;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.database.MusicDbHelper;
import oms.mmc.xiuxingzhe.fragment.MyZaokeFragment;

import static org.junit.Assert.*;

/** The morning lesson list's rows open their action bar one at a time. */
@RunWith(RobolectricTestRunner.class)
public class SongListExpandTest {

    /**
     * Passing a null convertView makes the adapter build a new row, so the visibility it returns
     * comes from what the list remembers for that position.
     */
    private static View actions(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.expandable);
    }

    @Test
    public void rowsOpenOneAtATime() throws Exception {
        // Both singletons are cleared so they are rebuilt for this test's application, not reused
        // from an earlier test.
        MusicDao.instance = null;
        MusicDbHelper.instance = null;
        SongKeActivity songKe = Robolectric.buildActivity(SongKeActivity.class).setup().get();
        for (String name : new String[]{"大悲咒.mp3", "心经.mp3"}) {
            Mp3Vo song = new Mp3Vo();
            song.setMusicId(name);
            song.setName(name);
            song.setMusicPath("/sdcard/xiuxing/" + name);
            // Both songs are stored under the same "zaowanke" key and flag 1, giving the list two
            // rows, positions 0 and 1.
            MusicDao.getInstance(songKe).saveMusic("zaowanke", song, 1);
        }
        songKe.findViewById(R.id.xx_songke_main_zaoke_btn).performClick();
        // Runs the main-thread work posted by the click, such as the fragment transaction, so the
        // fragment and its view exist before the lookup.
        ShadowLooper.idleMainLooper();
        Fragment morning = null;
        // Keeps the last MyZaokeFragment found; if there is none, morning stays null and the next
        // line throws.
        for (Fragment f : songKe.getSupportFragmentManager().getFragments()) {
            morning = f instanceof MyZaokeFragment ? f : morning;
        }
        ListView list = (ListView) morning.getView().findViewById(R.id.expandable_list);
        assertTrue(list instanceof ActionSlideExpandableListView);

        View first = list.getAdapter().getView(0, null, list);
        // Rows start with their action area hidden.
        assertEquals(View.GONE, first.findViewById(R.id.expandable).getVisibility());
        first.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.expandable).getVisibility());

        // Opening the second row closes the first.
        View second = list.getAdapter().getView(1, null, list);
        second.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.expandable).getVisibility());
        // A freshly built row 0 is hidden after row 1 opened, so only one row is open at a time.
        assertEquals(View.GONE, actions(list, 0).getVisibility());
        assertEquals(View.VISIBLE, actions(list, 1).getVisibility());
    }
}
