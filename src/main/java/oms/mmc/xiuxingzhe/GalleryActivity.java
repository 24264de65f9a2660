/*
 * Full-screen image viewer: the intent supplies parallel lists of original and thumbnail URIs, and
 * a ViewPager shows one ImageFragment per original, with a row of radio buttons tracking the
 * current page when there is more than one image. Each fragment shows a local file directly, the
 * default resource when it has no URI, or a cached original, otherwise placeholders while
 * BitmapManager downloads the original. Once the original is loaded, a long press can offer saving
 * the cached file, reporting the image or closing the viewer, when the showdialog extra allows it.
 */
package oms.mmc.xiuxingzhe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.fragment.MessageFragment;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.view.GalleryViewPager;
import oms.mmc.xiuxingzhe.view.photo.PhotoView;
import oms.mmc.xiuxingzhe.widget.ReportDialog;

public class GalleryActivity extends BaseXXZMMCActivity {
	private GalleryViewPager viewPager;
	private GalleryPagerAdapter pagerAdapter;
	private RadioGroup radioGroup;

	private List<Uri> oriUris;// 大图片
	private List<Uri> thumbUris;// 缩略图

	private int defaultResId = 0;// 默认的本地资源图片id
	private boolean showDialog = false;// 是否长按显示dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowTopBar(false);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		oriUris = intent.getParcelableArrayListExtra("ori_uris");
		thumbUris = intent.getParcelableArrayListExtra("thumb_uris");
		defaultResId = intent.getIntExtra("default_res_id", 0);
		showDialog = intent.getBooleanExtra("showdialog", false);
		int showPosition = intent.getIntExtra("showposition", 0);
		// A missing or empty original list closes the activity before any layout is set, so the
		// code below can rely on at least one image.
		if (oriUris == null || oriUris.size() == 0) {
			Logger.d("要展示的列表为空");
			finish();
			return;
		}
		// An out-of-range start position falls back to the first page, e.g. 3 images with
		// showposition 5 opens page 0.
		showPosition = showPosition >= oriUris.size() ? 0 : showPosition;
		setContentView(R.layout.xiuxing_activity_gallery);
		viewPager = (GalleryViewPager) findViewById(R.id.gallery_viewpager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A single image gets no indicator buttons and no page listener, and the pager stays on
		// its first page.
		if (oriUris.size() > 1) {
			// 5dp converted to pixels for the current density and used on both sides, e.g. 10px
			// each at density 2.
			int radioButtonLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			for (int i = 0; i < oriUris.size(); i++) {
				RadioButton imageView = new RadioButton(this);
				imageView.setButtonDrawable(R.drawable.xiuxing_gallery_radiobutton);

				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = radioButtonLeft;
				params.rightMargin = radioButtonLeft;
				radioGroup.addView(imageView, params);
			}
			((RadioButton) (radioGroup.getChildAt(0))).setChecked(true);
			// The listener is set before setCurrentItem so that jumping to the start page also
			// moves the checked button there.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			viewPager.setCurrentItem(showPosition, false);
		}
	}

	class GalleryPagerAdapter extends FragmentPagerAdapter {

		public GalleryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return oriUris.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			// A missing or shorter thumbnail list yields a null thumbnail, e.g. 3 originals with 2
			// thumbnails gives index 2 none.
			return ImageFragment.newInstance(oriUris.get(arg0), thumbUris == null || thumbUris.size() <= arg0 ? null : thumbUris.get(arg0), defaultResId, showDialog);
		}

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Radio buttons were added in page order, so the page index is also the child index.
		 */
		@Override
		public void onPageSelected(int arg0) {
			((RadioButton) (radioGroup.getChildAt(arg0))).setChecked(true);
		}
	}

	/**
	 * One gallery page: the arguments written by newInstance are read back in onCreate, and the
	 * fragment registers itself as the BitmapManager listener so onLoaded can mark the image ready
	 * for the long-press menu.
	 */
	public static class ImageFragment extends MessageFragment implements View.OnLongClickListener, BitmapManager.OnBitmapLoadListener {
		private BitmapManager bitmapManager;

		private PhotoView photoView;
		private ProgressBar progressBar;
		private Uri imageUri;
		private Uri thumbUri;
		private int defaultResId = 0;
		private boolean showDialog = false;
		/**
		 * Set only when the original comes from the disk cache or onLoaded reports it; long press
		 * does nothing until then, which includes file-scheme images.
		 */
		private boolean imageLoaded = false;

		public ImageFragment() {
		}

		public static ImageFragment newInstance(Uri uri, Uri thumbUri, int defaultResId, boolean showDialog) {
			Bundle args = new Bundle();
			args.putParcelable("ori_uri", uri);
			args.putParcelable("thumb_uri", thumbUri);
			args.putInt("default_res_id", defaultResId);
			args.putBoolean("showdialog", showDialog);
			ImageFragment fragment = new ImageFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = getArguments();
			if (bundle != null) {
				imageUri = bundle.getParcelable("ori_uri");
				thumbUri = bundle.getParcelable("thumb_uri");
				defaultResId = bundle.getInt("default_res_id", 0);
				showDialog = bundle.getBoolean("showdialog", false);
			}

			bitmapManager = new BitmapManager(getActivity());
			bitmapManager.setListener(this);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.xiuxing_gallery_item_layout, null);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {

			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			photoView = (PhotoView) view.findViewById(R.id.photoview);
			photoView.setOnLongClickListener(this);

			if (imageUri != null && TextUtils.equals(imageUri.getScheme(), "file")) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// The screen's pixel count, e.g. 1080 × 1920 = 2,073,600, is passed to
				// decodeBitmap together with the file path.
				int screenPixels = dm.widthPixels * dm.heightPixels;
				Bitmap bitmap = NetworkUtil.decodeBitmap(imageUri.getPath(), screenPixels);
				photoView.setImageBitmap(bitmap);
				return;
			}
			if (imageUri == null) {
				photoView.setImageResource(defaultResId);
				return;
			}
			String url = imageUri.toString();
			Bitmap bitmap0 = bitmapManager.loadFromDisk(getActivity(), url);
			if (bitmap0 != null) {
				Logger.d("原图有缓存");
				imageLoaded = true;
				photoView.setImageBitmap(bitmap0);
			} else {
				// Thumbnail and default resource serve as placeholders until the download
				// finishes; a non-zero default id is set after the thumbnail and so replaces it.
				if (thumbUri != null) {
					Logger.d("有缩略图参数。。");
					Bitmap bitmap = bitmapManager.loadFromDisk(getActivity(), thumbUri.toString());
					if (bitmap != null) {
						Logger.d("缩略图存在本地参数");
						photoView.setImageBitmap(bitmap);
					}
				}
				if (defaultResId != 0) {
					photoView.setImageResource(defaultResId);
				}
				progressBar.setVisibility(View.VISIBLE);
				// onLoaded hides the progress bar once the loaded URL matches this page's URI.
				bitmapManager.display(url, photoView, false, false);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			Logger.d("---->长按。。。");
			if (!showDialog) {
				if (Logger.DEBUG)
					Logger.d("mShowDialog:" + showDialog + "  isImageLoaded:" + imageLoaded);
				return false;
			}
			if (!imageLoaded) {
				if (Logger.DEBUG)
					Logger.d("mShowDialog:" + showDialog + "  isImageLoaded:" + imageLoaded);
				return false;
			}
			// The menu works on the copy BitmapManager keeps on disk for this URL, so nothing is
			// offered if that file is missing.
			final String localPath = bitmapManager.getLocalPath(getActivity(), imageUri.toString());
			final File file = new File(localPath);
			if (!file.exists()) {
				Logger.d("文件不存在!");
				return false;
			}
			AlertDialog.Builder buider = new AlertDialog.Builder(getActivity());
			buider.setItems(R.array.xiuxing_gallery_dialog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item positions follow the order of the xiuxing_gallery_dialog string array:
					// save, report, then close the whole gallery.
					if (0 == which) {
						saveImage(file);// 保存图片
					} else if (1 == which) {
						reportImage();// 图片举报
					} else if (2 == which) {
						getActivity().finish();// 返回
					}
				}

			});
			buider.show();
			return true;
		}

		private void reportImage() {
			final ReportDialog reportDialog = new ReportDialog(getActivity());
			reportDialog.setListener(new ReportDialog.ReportListener() {
				public void onReportSubmit(int reportId, String content) {
					reportDialog.dismiss();
					// The user's text, if any, gets a trailing space before a fixed label and the
					// image URL are appended, e.g. "spam" becomes "spam " plus label and URL.
					if (content == null) {
						content = "";
					} else {
						content += " ";
					}
					content += "展示图片举报链接地址:" + imageUri.toString();
					getAppContext().reportActivity(getActivity(), reportId, content, null);
				}
			});
			reportDialog.show();
		}

		// 复制到图片目录，文件名没有扩展名时补上 .jpg
		private void saveImage(File file) {

			String fileName = file.getName();
			// For example a cached file named abc is saved as abc.jpg, while photo.png keeps its
			// name.
			if (NetworkUtil.getExtension(fileName) == null) {
				fileName += ".jpg";
			}
			String dirPath = Constants.picturesDir;

			File path = new File(dirPath, fileName);
			// The success toast shows the full destination path so the user can find the copy.
			if (NetworkUtil.copyFile(file, path)) {
				Navigator.showToast(this.getActivity(), getString(R.string.xiuxing_save_image_success, path.getAbsolutePath()));
			} else {
				Navigator.showToast(this.getActivity(), R.string.xiuxing_save_image_fail);
			}
		}

		@Override
		public void onLoaded(String url, Bitmap bitmap, String localPath) {
			if (Logger.DEBUG) {
				Logger.d("图片加载完毕:" + url);
			}
			// The flag is set before the detach and view checks, so the load is recorded even when
			// the progress bar can no longer be updated.
			imageLoaded = true;
			if (isDetached()) {
				return;
			}
			if(progressBar == null){
				return ;
			}
			// Only a load for this page's own URI hides the progress bar; a different URL leaves
			// it showing.
			if (imageUri.toString().equals(url)) {
				progressBar.setVisibility(View.GONE);
			} else {
				Logger.d("地址不一样..");
			}
		}

	}

}
