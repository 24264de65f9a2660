/*
 * Tests picking an avatar and the picture gallery. setUp starts the local server, a bare host
 * activity and a 16x16 PNG in the cache directory. The Album provider, registered under
 * MediaStore.AUTHORITY, answers the picker's image query with that file. Helpers tick the picture
 * in PhotoSelectActivity, optionally confirm it in GallerySelectActivity, and hand each finished
 * screen's result back by hand with AccountProfileTest.returnTo, because the test builds every
 * screen itself. One test uploads from MineInformationActivity and twice from
 * ModifyUserInfoActivity, then opens the avatar in GalleryActivity; the other pages a two-picture
 * gallery, saves and reports.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import callback.SelectionListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.bean.Avator;

import static oms.mmc.xiuxingzhe.AccountProfileTest.chooseItem;
import static oms.mmc.xiuxingzhe.AccountProfileTest.open;
import static oms.mmc.xiuxingzhe.AccountProfileTest.returnTo;
import static oms.mmc.xiuxingzhe.AccountProfileTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker reached through ImageChooser, its preview, the avatar upload and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class AccountGalleryTest {

    private AppContext app;
    private Activity host;
    private File photo;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A real PNG is written so code that decodes or uploads the picture gets valid image
        // bytes.
        photo = new File(app.getCacheDir(), "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device's media store, holding one picture. */
    public static class Album extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; tickInAlbum sets it
         * before registering the provider.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any other URI gets an empty cursor with the same four columns, so only the external
            // images query lists the picture.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name"});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{1, photo, "b1", "相机"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null and delete and update report no rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Puts the picture in the device's album, as MediaStore lists it, and ticks it in the album that
     * a screen has started; returns the album.
     */
    private static PhotoSelectActivity tickInAlbum(File picture) throws Exception {
        // Set before the provider is created so its first query already returns this path.
        Album.photo = picture.getPath();
        // Registering under MediaStore.AUTHORITY sends the app's media queries to Album instead of
        // the platform's store.
        Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);
        // open with no intent builds the PhotoSelectActivity that the previous screen started.
        PhotoSelectActivity album = open(PhotoSelectActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.xiuxing_photo_main_gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.xiuxing_photo_image).performClick();
        // The bottom button's label counts ticked pictures, so "(1)" shows the single tick took.
        assertTrue(text(album, R.id.xiuxing_photo_main_bottom_btn).endsWith("(1)"));
        return album;
    }

    /**
     * Ticks the picture in the album that host has started, confirms it in the preview
     * (GallerySelectActivity, which answers 1123) and hands the album's 1124 back.
     */
    static void confirmInPreview(Activity host, File picture) throws Exception {
        // The results travel back in two steps: preview to album, then album, with code 1124, to
        // host.
        PhotoSelectActivity album = tickInAlbum(picture);
        album.findViewById(R.id.xiuxing_photo_main_top_right).performClick();
        GallerySelectActivity preview = open(GallerySelectActivity.class);
        // "1/1" shows the preview holds exactly the one ticked picture.
        assertEquals("1/1", text(preview, R.id.xiuxing_photo_activity_title));
        preview.findViewById(R.id.xiuxing_photo_activity_configm).performClick();
        returnTo(album, preview);
        assertEquals(1124, shadowOf(album).getResultCode());
        returnTo(host, album);
    }

    /** Waits for the upload's toast and checks that the picture was uploaded once. */
    private void uploadedOnce() throws Exception {
        // After the toast, settle lets remaining work finish; a shown count of 1 then means no
        // other toast followed, and the reset makes the next call count from zero.
        String uploaded = app.getString(R.string.xiuxing_uploaded_avator);
        AppTestSupport.waitUntil(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowToast.reset();
    }

    @Test
    public void avatarPickedThroughImageChooserIsUploaded() throws Exception {
        AppTestSupport.login("13900000501");
        // A picture confirmed in the preview comes back as 1124, which each avatar screen uploads
        // itself; the album's own button (RESULT_OK) goes through the chooser.
        MineInformationActivity mine = open(MineInformationActivity.class, new android.content.Intent(app, MineInformationActivity.class));
        // The portrait opens an item dialog; item 1 leads to the album.
        mine.findViewById(R.id.xiuxing_head_portrait).performClick();
        chooseItem(1);
        // Earlier toasts are cleared so uploadedOnce counts only this upload's toast.
        ShadowToast.reset();
        confirmInPreview(mine, photo);
        uploadedOnce();

        Navigator.openModifyUserInfo(host, false);
        ModifyUserInfoActivity modify = open(ModifyUserInfoActivity.class);
        // Way 0 confirms in the preview, way 1 uses the album's own button and RESULT_OK; each
        // must upload once.
        for (int way = 0; way < 2; way++) {
            modify.findViewById(R.id.xiuxing_modify_portriat_layout).performClick();
            chooseItem(1);
            if (way == 0) {
                confirmInPreview(modify, photo);
            } else {
                PhotoSelectActivity album = tickInAlbum(photo);
                album.findViewById(R.id.xiuxing_photo_main_bottom_btn).performClick();
                returnTo(modify, album);
            }
            uploadedOnce();
        }
        String url = UserManager.getInstance().getUserInfo().getAvatar().getOriUrl();
        // The uploaded avatar's address must point at the local server.
        assertTrue(url, url.startsWith(RequestManager.baseUrl));

        // Tapping the portrait opens GalleryActivity with one page whose ori_uris entry is the
        // uploaded address.
        modify.findViewById(R.id.xiuxing_modify_userinfo_portriat).performClick();
        GalleryActivity gallery = open(GalleryActivity.class);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.gallery_viewpager)).getAdapter().getCount());
        assertEquals(url, gallery.getIntent().getParcelableArrayListExtra("ori_uris").get(0).toString());
    }

    /** A post's pictures open with the long-press menu: pager, save and report. */
    @Test
    public void galleryPagesSavesAndReports() throws Exception {
        AppTestSupport.login("13900000502");
        String[] url = new String[1];
        // Uploads directly through the application; a one-element array carries the URL out of the
        // callback for the wait.
        app.updateAvatar(photo, new SelectionListener<Avator>() {
            @Override
            public void onItemSelected(Avator item) {
                url[0] = item.getOriUrl();
            }

            @Override
            public void onItemChanged(int code) {
            }
        });
        AppTestSupport.waitUntil(() -> url[0] != null);
        // two addresses of the picture (the server ignores the query), so each page loads its own
        ArrayList<Uri> pictures = new ArrayList<Uri>(Arrays.asList(Uri.parse(url[0]), Uri.parse(url[0] + "?2")));
        // The gallery opens on page 1, as the assertion after it checks.
        Navigator.openGallery(host, pictures, pictures, 1, 0, true);
        GalleryActivity gallery = open(GalleryActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_viewpager);
        RadioGroup dots = (RadioGroup) gallery.findViewById(R.id.radioGroup);
        assertEquals(1, pager.getCurrentItem());
        // Switching to page 0 without animation must check the first dot at once.
        pager.setCurrentItem(0, false);
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());

        // The first fragment in the manager is taken as page 0's fragment.
        GalleryActivity.ImageFragment page = (GalleryActivity.ImageFragment) gallery.getSupportFragmentManager().getFragments().get(0);
        View picture = page.getView().findViewById(R.id.photoview);
        // Retries until the picture has loaded and the long click is handled, which is when the
        // menu appears.
        AppTestSupport.waitUntil(() -> page.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && picture.performLongClick());
        // Item 0 saves the picture and reports it with a toast starting 图片已保存.
        chooseItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存"));

        picture.performLongClick();
        // Item 1 opens the report dialog; submitting must close it.
        chooseItem(1);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.community_report_submit).performClick();
        assertFalse(report.isShowing());
    }
}
