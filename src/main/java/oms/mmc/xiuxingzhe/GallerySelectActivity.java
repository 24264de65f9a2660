/*
 * Shows a list of ImageItem from the launching Intent in a full-screen pager, either to pick
 * photos (select mode, with a check toggle on each photo) or to delete them. onCreate reads the
 * extras, builds the views and a PhotoPagerAdapter, and PhotoPageChangeListener keeps
 * currentPosition, the "n/total" title and the check icon in step with the visible page. The
 * delete, toggle and confirm buttons all act on the shared images list at currentPosition.
 * Confirm, or deleting the last photo, returns that list with result code 1123. Each page is an
 * ImageFragment that either decodes a local file or loads through BitmapManager with a progress
 * bar.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.bean.ImageItem;
import oms.mmc.xiuxingzhe.fragment.MessageFragment;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.view.GalleryViewPager;
import oms.mmc.xiuxingzhe.view.photo.PhotoView;

public class GallerySelectActivity extends BaseXXZMMCActivity implements View.OnClickListener {

    private GalleryViewPager pager;
    private PhotoPagerAdapter adapter;
    /**
     * Drawable shown when no image can be loaded, or while a remote image is still loading; 0
     * means none.
     */
    private int defaultResId = 0;
    private boolean checkable = false;
    /**
     * True when the caller passed params_type=true: the check toggle is shown, delete is hidden,
     * and confirm drops unchecked items before returning.
     */
    private boolean selectMode = false;
    /**
     * Shared list that the pager, title, toggle and delete all index; it is edited in place and
     * sent back as the result.
     */
    private ArrayList<ImageItem> images;
    /**
     * Index of the visible page, updated only by onPageSelected and by delete; it stays 0 for a
     * single image, since no page listener is attached then.
     */
    private int currentPosition = 0;
    private Button configmBtn;
    private Button closeBtn;
    private Button delBtn;
    private TextView titleTxt;
    private ImageView isSelectedImage;

    /**
     * A fresh adapter is built so the pager rebuilds its fragments from the current images list
     * after a removal; getItemPosition returning POSITION_NONE also makes the notify drop any
     * retained pages.
     */
    public void refreshAdapter() {
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the base activity creates no top bar.
        setShowTopBar(false);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        defaultResId = intent.getIntExtra("default_res_id", 0);
        int i = intent.getIntExtra("showposition", 0);

        images = (ArrayList<ImageItem>) intent.getSerializableExtra("params_photo_list");
        selectMode = intent.getBooleanExtra("params_type", false);

        // A missing or empty list closes the screen before any layout is set, since every later
        // step indexes images.
        if (images == null || images.size() == 0) {
            Logger.d("要展示的列表为空");
            finish();
            return;
        }
        Logger.d("photo--> " + images.size());
        // An out-of-range start page falls back to the first, e.g. showposition 5 with 3 images
        // opens 1/3.
        if (i >= images.size()) i = 0;
        setContentView(R.layout.xiuxing_photo_activity);
        this.initViews();
        this.refreshAdapter();

        // Title and icon are set here for the start page because no page-change callback has run
        // yet.
        titleTxt.setText((i + 1) + "/" + images.size());
        updateSelectIcon(images.get(i).isSelected);
        if (images.size() > 1) {
            // The listener is attached before setCurrentItem so the jump to the start page reaches
            // onPageSelected and sets currentPosition; with one image neither is needed.
            pager.setOnPageChangeListener(new PhotoPageChangeListener());
            pager.setCurrentItem(i, false);
        }
    }

    public void initViews() {
        pager = (GalleryViewPager) findViewById(R.id.xiuxing_photo_activity_viewpager);
        closeBtn = (Button) findViewById(R.id.xiuxing_photo_activity_close);
        configmBtn = (Button) findViewById(R.id.xiuxing_photo_activity_configm);
        delBtn = (Button) findViewById(R.id.xiuxing_photo_activity_del);
        titleTxt = (TextView) findViewById(R.id.xiuxing_photo_activity_title);
        isSelectedImage = (ImageView) findViewById(R.id.xiuxing_photo_image_isselected);

        isSelectedImage.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        configmBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        // Only one of the check toggle and the delete button is visible at a time.
        if (selectMode) {
            isSelectedImage.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.GONE);
        } else {
            isSelectedImage.setVisibility(View.GONE);
            delBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only on confirm in select mode and shrinks the shared images list in place to the
     * checked items, so the result carries just those.
     */
    public void removeUnselected() {
        ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
        ArrayList<ImageItem> selected = images;
        // 倒序遍历，删除时不会跳过下一项
        for (int i = selected.size() - 1; i >= 0; i--) {
            ImageItem image = selected.get(i);
            // e.g. checked, unchecked, checked: index 1 is removed, leaving two items.
            if (!image.isSelected) {
                images.remove(i);
            }

        }
    }

    private class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
        public PhotoPageChangeListener() {
        }

        /*state表示了pager切换过程中的状态
         *  0->1->2,切换完成:0->2;切换了又回去了：0->1->0
         * 0表示完全空闲，1表示正在拖拽，2表示开始执行动画
         * */
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs on each settled page change and keeps title, currentPosition and check icon for
            // that item together.
            titleTxt.setText((position + 1) + "/" + images.size());
            currentPosition = position;
            updateSelectIcon(images.get(currentPosition).isSelected);
        }
    }

    /**
     * Swaps the view background between the checked and unchecked drawables.
     */
    public void updateSelectIcon(boolean isselected) {
        isSelectedImage.setBackgroundResource(isselected ? R.drawable.xiuxing_photo_check_pre : R.drawable.xiuxing_photo_check_nor);
    }

    @Override
    public void onClick(View view) {
        // Close and confirm fall through to the finish() at the end; delete and toggle return
        // early, so the screen stays open unless deletion empties the list.
        if (view.getId() == R.id.xiuxing_photo_activity_close) {
            // 关闭：直接结束
        } else if (view.getId() == R.id.xiuxing_photo_activity_configm) {
            if (selectMode) {
                // In select mode confirm returns only checked images; otherwise it returns the
                // whole list, including any deletions made here.
                removeUnselected();
            }
            Intent intent = new Intent();
            intent.putExtra("params_photo_list", images);
            // The caller must match result code 1123 to read the list back.
            setResult(1123, intent);
        } else if (view.getId() == R.id.xiuxing_photo_activity_del) {
            // Delete is only visible outside select mode and removes the visible item from the
            // shared list.
            images.remove(currentPosition);
            // Deleting the last remaining image ends the screen and returns the now empty list
            // with the same result code.
            if (images.size() <= 0) {
                Intent intent = new Intent();
                intent.putExtra("params_photo_list", images);
                setResult(1123, intent);
                finish();
                return;
            } else {

                // Clamp when the removed item was the last page: with 3 images and currentPosition
                // 2, size drops to 2, so currentPosition becomes 1 and the title reads 2/2.
                if (currentPosition + 1 > images.size()) {
                    currentPosition = images.size() - 1;
                }
                // The rebuilt adapter starts at page 0, so the pager is moved back to
                // currentPosition afterwards.
                refreshAdapter();
                if (currentPosition >= 0 && currentPosition < images.size()) {
                    pager.setCurrentItem(currentPosition);
                }

                // Set directly so the title is right even when the pager stays on page 0 and no
                // page-change callback runs.
                titleTxt.setText((currentPosition + 1) + "/" + images.size());
                return;
            }

        } else if (view.getId() == R.id.xiuxing_photo_image_isselected) {
            // Flips isSelected on the shared item itself, so the choice survives paging and
            // removeUnselected reads it on confirm.
            boolean isSelected = images.get(currentPosition).isSelected;
            images.get(currentPosition).isSelected = !isSelected;
            updateSelectIcon(!isSelected);
            return;
        } else {
            return;
        }
        finish();
    }

    class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as stale, so notifyDataSetChanged recreates fragments
            // instead of keeping ones for removed items.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its ImageItem through fragment arguments, so
            // FragmentStatePagerAdapter can restore the page after destroying it.
            return ImageFragment.newInstance(images.get(position), defaultResId, checkable);
        }
    }

    /**
     * One pager page: onCreate reads its ImageItem from the arguments, onViewCreated picks a
     * display route, and BitmapManager calls onLoaded when a remote load finishes.
     */
    public static class ImageFragment extends MessageFragment implements BitmapManager.OnBitmapLoadListener {
        private ImageItem imageItem;
        private PhotoView photoView;
        private Uri imageUri;
        private Uri thumbnailUri;
        private int defaultResId = 0;
        private BitmapManager bitmapManager;
        private ProgressBar progressBar;
        /**
         * Set once the full image is on screen from the disk cache or the loader reports
         * completion.
         */
        private boolean loaded = false;

        public ImageFragment() {
        }

        /**
         * Data travels in the arguments rather than in fields because the framework recreates
         * fragments through the empty constructor.
         */
        public static ImageFragment newInstance(ImageItem imageItem, int defaultResId, boolean checkable) {
            final ImageFragment f = new ImageFragment();

            final Bundle args = new Bundle();
            args.putSerializable("image_item", imageItem);
            args.putInt("default_res_id", defaultResId);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                defaultResId = bundle.getInt("default_res_id", 0);
                imageItem = (ImageItem) bundle.getSerializable("image_item");
                imageUri = Uri.fromFile(new File(imageItem.imagePath));
                // The thumbnail URI is built only for a non-null, non-empty path; otherwise
                // thumbnailUri stays null and no preview is tried.
                if(imageItem.thumbnailPath != null && !imageItem.thumbnailPath.equals("")) {
                    thumbnailUri = Uri.fromFile(new File(imageItem.thumbnailPath));
                }
            }

            // The listener is registered before onViewCreated can call display(), so onLoaded
            // reaches this page.
            bitmapManager = new BitmapManager(this.getActivity());
            bitmapManager.setListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.xiuxing_gallery_item_layout, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            photoView = (PhotoView) view.findViewById(R.id.photoview);

            // Local files are decoded synchronously with the screen area as the limit, e.g.
            // 1080×1920 gives 2,073,600; the progress bar is not shown on this path.
            if (imageUri != null && "file".equals(imageUri.getScheme())) {
                // 查看的是本地文件
                int screen_w = getResources().getDisplayMetrics().widthPixels;
                int screen_h = getResources().getDisplayMetrics().heightPixels;
                int max = screen_w * screen_h;
                Bitmap photo = NetworkUtil.decodeBitmap(imageUri.getPath(), max);
                photoView.setImageBitmap(photo);
                return;
            } else {
                // With no arguments there is no URI, so only the default drawable is shown.
                if (imageUri == null) {
                    photoView.setImageResource(defaultResId);
                    return;
                }
                String uriTarget = imageUri.toString();
                // The disk cache is tried first; a hit shows the full image and skips the network
                // load.
                Bitmap bitmapLocal = bitmapManager.loadFromDisk(this.getActivity(), uriTarget);

                if (bitmapLocal != null) {
                    Logger.d("原图有缓存");
                    loaded = true;
                    photoView.setImageBitmap(bitmapLocal);
                } else {
                    //未加载完成、先显示缩略图
                    if (thumbnailUri != null) {
                        Logger.d("有缩略图参数。。");
                        Bitmap bitmapSmall = bitmapManager.loadFromDisk(this.getActivity(), thumbnailUri.toString());
                        if (bitmapSmall != null) {
                            Logger.d("缩略图存在本地参数");
                            photoView.setImageBitmap(bitmapSmall);
                        }
                    }
                    if (defaultResId != 0) {
                        photoView.setImageResource(defaultResId);
                    }
                    // The progress bar stays visible until onLoaded receives this same URI string.
                    progressBar.setVisibility(View.VISIBLE);
                    bitmapManager.display(uriTarget, photoView, false, false);
                }
            }
        }

        @Override
        public void onLoaded(String url, Bitmap bitmap, String filePath) {
            if (Logger.debugEnabled) Logger.d("图片加载完毕:" + url);
            loaded = true;
            // loaded is recorded even when the page is detached or its views were never created.
            if (isDetached()) return;
            if (this.progressBar == null) return;
            // Only a completion for this page's own URI hides its progress bar.
            if (imageUri.toString().equals(url)) {
                this.progressBar.setVisibility(View.GONE);
            } else {
                Logger.d("地址不一样..");
            }
        }
    }


}
