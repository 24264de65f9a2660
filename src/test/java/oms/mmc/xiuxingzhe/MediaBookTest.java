/*
 * Runs the reader, the bookshelf and the book store's download under Robolectric. The reader's
 * tools live in popup windows opened with the menu key, so the shown, openTool and progressAfter
 * helpers find views among the window manager's non-decor windows and press the menu key until the
 * wanted button appears. The first test pages, bookmarks and changes size, light and night mode,
 * then reopens the same file and expects all of it back. The second downloads a book, reads it,
 * filters it on the shelf and deletes it with its bookmarks and saved place. The third shares and
 * sends the same correction twice, expecting success and then a duplicate message.
 */
package oms.mmc.xiuxingzhe;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.database.BookDao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bookshelf, the book store's download and the reader. */
@RunWith(RobolectricTestRunner.class)
public class MediaBookTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readerPagesBookmarksAndReopensWhereItWas() throws Exception {
        AppTestSupport.freshDatabases();
        AppTestSupport.server();
        StringBuilder text = new StringBuilder();
        // Three hundred lines are more than one page, so the next button moves progress away from
        // 0.0%.
        for (int i = 1; i <= 300; i++) {
            text.append("第").append(i).append("行经文\n");
        }
        // The saved place is kept in preferences under the file path, as the config check in the
        // store test shows, so a new name per run starts with no saved place.
        File book = new File(app.getFilesDir(), "reader-" + System.nanoTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        Intent open = new Intent(app, ReadBook.class).putExtra("path", book.getAbsolutePath());
        // The back key reports reading time for the logged-in user, and the merit toast checked
        // later depends on that.
        AppTestSupport.login("13900000801");

        ActivityController<ReadBook> first = Robolectric.buildActivity(ReadBook.class, open).setup();
        ReadBook reader = first.get();
        openTool(reader, R.id.bookBtn3);
        shown(reader, R.id.tool33_add_bookmark_button).performClick();
        // The bookmark is added on the first page, so its text is the first line.
        assertEquals(reader.getString(R.string.xiuxing_markbook_successed), ShadowToast.getTextOfLatestToast());
        // Prev on the first page has nowhere to go, so progress stays at 0.0%.
        assertEquals("0.0%", progressAfter(reader, R.id.tool44_prev_button));
        // The second page's progress is kept to compare with the place restored after reopening.
        String secondPage = progressAfter(reader, R.id.tool44_next_button);
        assertNotEquals("0.0%", secondPage);
        openTool(reader, R.id.bookBtn1);
        TextView size = (TextView) shown(reader, R.id.tool1_textsize);
        int textSize = Integer.parseInt(size.getText().toString());
        shown(reader, R.id.tool1_textsize_up).performClick();
        assertEquals(String.valueOf(textSize + 1), size.getText().toString());
        openTool(reader, R.id.bookBtn2);
        ((CheckBox) shown(reader, R.id.tool22_nightmode_checkbox)).setChecked(true);
        SeekBar light = (SeekBar) shown(reader, R.id.tool22_brightness_seekbar);
        // The listener is called directly with fromUser true. Progress 40 gives a window
        // brightness of 0.4, and moving the bar clears the system-brightness box.
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 40, true);
        assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(((CheckBox) shown(reader, R.id.tool22_system_brightness_checkbox)).isChecked());
        // Back reports the reading time; the server's bonus comes back as a toast
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reader.isFinishing());
        // The lifecycle is driven to the end so that anything the reader saves on pause, stop or
        // destroy is written before the reopen.
        first.pause().stop().destroy();
        // String.valueOf turns a missing toast into "null", so startsWith never meets a null while
        // waiting.
        AppTestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(reader.getString(R.string.xiuxing_merit_read)));

        // reopened: the same size, light, night mode, place and bookmark
        ReadBook again = Robolectric.buildActivity(ReadBook.class, open).setup().get();
        assertEquals(0.4f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        openTool(again, R.id.bookBtn2);
        assertTrue(((CheckBox) shown(again, R.id.tool22_nightmode_checkbox)).isChecked());
        openTool(again, R.id.bookBtn1);
        assertEquals(String.valueOf(textSize + 1), ((TextView) shown(again, R.id.tool1_textsize)).getText().toString());
        openTool(again, R.id.bookBtn4);
        assertEquals(secondPage, ((TextView) shown(again, R.id.tool44_progress_text)).getText().toString());
        openTool(again, R.id.bookBtn3);
        shown(again, R.id.tool33_show_bookmark_button).performClick();
        ListView marks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.markid);
        assertEquals(1, marks.getAdapter().getCount());
        // The only bookmark holds the first line, since it was made before any paging.
        assertEquals("第1行经文", ((TextView) marks.getAdapter().getView(0, null, marks).findViewById(R.id.markText1)).getText().toString());
        // Tapping the mark with a null view jumps to the saved spot. The checks after it show that
        // this is the first page.
        marks.performItemClick(null, 0, 0);
        // the bookmark jump lands on the first page, from which there is no previous page
        assertEquals("0.0%", progressAfter(again, R.id.tool44_prev_button));
        assertNotEquals("0.0%", progressAfter(again, R.id.tool44_next_button));
    }

    @Test
    public void storeDownloadsABookTheShelfFiltersOpensAndDeletesIt() throws Exception {
        AppTestSupport.freshDatabases();
        AppTestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BookListActivity shelf = Robolectric.buildActivity(BookListActivity.class, new Intent(app, BookListActivity.class)).setup().get();
        shelf.findViewById(R.id.xiuxing_bookshelf_head_right_btn).performClick();
        // The store screen itself is only checked by the class of its intent.
        assertEquals(MoreBookActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // MoreBookActivity embeds its tabs with LocalActivityManager, which Robolectric can't run;
        // its 佛经 tab is started with the intent it builds
        FoJingActivity store = Robolectric.buildActivity(FoJingActivity.class, new Intent(app, FoJingActivity.class)).setup().get();
        // the catalogue is stored as it arrives and shows when a tab is (re)opened
        AppTestSupport.waitUntil(() -> BookDao.getBooksByType(app, 5).size() >= 2 && BookDao.getBooksByType(app, 1).size() >= 2);
        // Switching to tab 4 and back reopens tab 0, which is when the stored catalogue is shown.
        // Pending transactions are run so the list view exists before it is looked up.
        FragmentTabHost tabs = (FragmentTabHost) store.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(4);
        tabs.setCurrentTab(0);
        store.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) store.findViewById(R.id.xiuxing_more_book_listview);
        row(list, "佛经选读1").findViewById(R.id.xiuxing_more_book_item_down).performClick();
        AppTestSupport.waitUntil(() -> store.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
        // The row is fetched again because row builds a new view from the adapter, and the old
        // view would not show the downloaded state.
        View downloaded = row(list, "佛经选读1");
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.xiuxing_more_book_item_downloaded).getVisibility());
        assertEquals(View.GONE, downloaded.findViewById(R.id.xiuxing_more_book_item_down).getVisibility());
        list.performItemClick(downloaded, 0, 0);
        Intent read = shadowOf(store).getNextStartedActivity();
        assertEquals(ReadBook.class.getName(), read.getComponent().getClassName());
        File file = new File(read.getStringExtra("path"));
        // The downloaded file's text begins with the book's title.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("佛经选读1"));

        ActivityController<ReadBook> reading = Robolectric.buildActivity(ReadBook.class, read).setup();
        openTool(reading.get(), R.id.bookBtn3);
        shown(reading.get(), R.id.tool33_add_bookmark_button).performClick();
        progressAfter(reading.get(), R.id.tool44_next_button);
        reading.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reading.pause().stop().destroy();
        SharedPreferences config = app.getSharedPreferences("config", 0);
        // Paging and leaving the reader stores the place under the path plus "begin", which
        // deleting must remove later.
        assertTrue(config.contains(file.getPath() + "begin"));

        // the shelf lists it once, under 全部 and 佛经 but not under 研究
        shelf = Robolectric.buildActivity(BookListActivity.class, new Intent(app, BookListActivity.class)).setup().get();
        GridView grid = (GridView) shelf.findViewById(R.id.bookShelf);
        // The book must be listed exactly once, not once per type it was stored under.
        assertEquals(1, Collections.frequency(opened(shelf, grid), file.getPath()));
        assertFalse(opened(filter(shelf, "研究"), grid).contains(file.getPath()));
        // After picking 研究 the title shows that category's name.
        assertEquals(shelf.getString(R.string.xiuxing_book_yanjiu), ((TextView) shelf.findViewById(R.id.xiuxing_bookshelf_head_title)).getText().toString());
        assertTrue(opened(filter(shelf, "佛经"), grid).contains(file.getPath()));

        // a long press deletes the file, its bookmarks and its saved place
        int position = opened(shelf, grid).indexOf(file.getPath());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("佛经选读1"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion work posted to the main looper is run here, before the toast and file checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shelf.getString(R.string.xiuxing_delete_successed), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertFalse(opened(shelf, grid).contains(file.getPath()));
        assertNull(BookDao.getMarks(shelf, file.getPath()));
        assertFalse(config.contains(file.getPath() + "begin"));
    }

    /** Picks a category from the title's popup. */
    static BookListActivity filter(BookListActivity shelf, String label) {
        // Tapping the title opens the popup. Its view with id 100 holds one ViewGroup per
        // category, each with the label as its first child. A label with no match fails with an
        // AssertionError.
        shelf.findViewById(R.id.xiuxing_bookshelf_head_title).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(100);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof ViewGroup && label.equals(((TextView) ((ViewGroup) item).getChildAt(0)).getText().toString())) {
                item.performClick();
                return shelf;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Taps each book on the shelf and returns the files the reader was asked to open. */
    static List<String> opened(BookListActivity shelf, GridView grid) {
        // Each tap must start the reader, and the path extra of each started intent is recorded in
        // grid order.
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, i);
            paths.add(shadowOf(shelf).getNextStartedActivity().getStringExtra("path"));
        }
        return paths;
    }

    /**
     * Returns null when there is no adapter yet or no row has that title. Each view is built new
     * with no view to reuse.
     */
    static View row(ListView list, String title) {
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) v.findViewById(R.id.xiuxing_more_book_item_title)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void readerSharesAndSendsCorrectionsTellingDuplicates() throws Exception {
        AppTestSupport.freshDatabases();
        AppTestSupport.server();
        File book = new File(app.getFilesDir(), "correction.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("南无阿弥陀佛\n".getBytes("UTF-8"));
        }
        ReadBook reader = Robolectric.buildActivity(ReadBook.class,
                new Intent(app, ReadBook.class).putExtra("path", book.getAbsolutePath())).setup().get();
        // The menu key also closes an open panel, so it is pressed until the share button shows.
        while (shown(reader, R.id.xiuxing_book_top_pop_share) == null) {
            reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        shown(reader, R.id.xiuxing_book_top_pop_share).performClick();
        GridView platforms = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.social_gridview);
        assertTrue(platforms.isShown() && platforms.getAdapter().getCount() > 0);
        // The share popup is closed so it is not left open when the menu is used again.
        shadowOf(app).getLatestPopupWindow().dismiss();
        // The nanoTime suffix makes the first submission of the run new, so the second identical
        // one is the duplicate.
        String text = "第三段错字-" + System.nanoTime();
        String[] expected = {reader.getString(R.string.xiuxing_feedback_submit_successed), "你提交了重复的内容"};
        for (String toast : expected) {
            while (shown(reader, R.id.xiuxing_book_top_pop_error) == null) {
                reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            }
            // Toasts are cleared so the wait sees only the toast of this submission and not the
            // one before it.
            ShadowToast.reset();
            shown(reader, R.id.xiuxing_book_top_pop_error).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.xiuxing_feedback_dialog_input)).setText(text);
            dialog.findViewById(R.id.xiuxing_feedback_dialog_confirm).performClick();
            AppTestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** A view of the reader's popup windows that are showing, null when none has it. */
    static View shown(ReadBook reader, int id) {
        // The window manager's shadow lists every added root view. The activity's own decor view
        // is skipped, so only popup windows are searched.
        ShadowWindowManagerImpl windows = Shadow.extract(reader.getWindowManager());
        for (View root : windows.getViews()) {
            View v = root.findViewById(id);
            if (v != null && root != reader.getWindow().getDecorView()) {
                return v;
            }
        }
        return null;
    }

    /** Opens the menu bars with the menu key (it first closes an open panel), then a tool panel. */
    static void openTool(ReadBook reader, int bottomButton) {
        while (shown(reader, bottomButton) == null) {
            reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        shown(reader, bottomButton).performClick();
    }

    /**
     * Opens the progress panel, presses prev or next, and returns the progress text shown after
     * it, such as "0.0%" on the first page.
     */
    static String progressAfter(ReadBook reader, int button) {
        openTool(reader, R.id.bookBtn4);
        shown(reader, button).performClick();
        return ((TextView) shown(reader, R.id.tool44_progress_text)).getText().toString();
    }
}
