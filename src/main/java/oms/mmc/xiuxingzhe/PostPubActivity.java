/*
 * Composes a post for a circle, made of up to 2000 characters of text and any number of images,
 * and submits it. Images arrive from ImageChooser, from GallerySelectActivity (request 1122), from
 * results coded 1124, or from a saved draft. They are kept in selectedImages and shown by
 * PublishImageAdapter, which adds a trailing add cell. Submitting checks login, text and circle,
 * zips the images into one file and calls AppContext.publishTopic; submitCallback then dismisses
 * the progress dialog and deletes the zip. Drafts live in per-user SharedPreferences, and leaving
 * with text or images asks whether to save them.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.ZipUtil;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.ImageItem;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.ImageChooser;
import oms.mmc.xiuxingzhe.util.ImageUtils;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class PostPubActivity extends BaseXXZMMCActivity implements
		View.OnClickListener {

    private TextView wordCountText, circleText, titleText;
    private ImageButton circleButton;
	private Button backButton;
	private TextView rightButton;
	private EditText contentEdit;
    private GridView imageGrid;
	private LinearLayout clearWordsLayout;

    private ImageChooser imagePicker;
    private PublishImageAdapter imageAdapter;
	/**
	 * The adapter holds this same list, so adding to it and calling notifyDataSetChanged updates
	 * the grid; replacing the list requires a new adapter, as in onActivityResult.
	 */
	private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();

    private InputMethodManager inputMethodManager;
    private ProgressDialog progressDialog;

	/**
	 * -1 means no circle is chosen, and submitPost refuses to send while it stays -1.
	 */
	private int circleId = -1;
	/**
	 * Read from the "post_source" extra and passed unchanged to publishTopic.
	 */
	private int postSource = 0;
	private String circleTitle = "";

	// Files
	private SharedPreferences draftPrefs;
	/**
	 * Kept as a field so both outcomes of submitCallback can delete the uploaded zip.
	 */
	private File zipFile;
	private UserManager userManager = UserManager.getInstance();

	ImageChooser.Callback pickerCallback = new ImageChooser.Callback() {

		@Override
		public void deliverImage(String path) {
			// An empty path counts as a failed pick and only shows an error toast.
			if (!StringUtils.isEmpty(path)) {
				selectedImages.add(new ImageItem(path));
				imageAdapter.notifyDataSetChanged();
			} else {
				Navigator
						.showToast(PostPubActivity.this, getString(R.string.xiuxing_pub_picture_error));
			}
		}

		@Override
		public void deliverImages(List<String> paths) {
			// A null list shows the error toast; empty entries inside a non-null list are skipped
			// silently.
			if (paths != null) {
				for (String path : paths) {
					if (!StringUtils.isEmpty(path)) {
						selectedImages.add(new ImageItem(path));
					}
				}
				imageAdapter.notifyDataSetChanged();
			} else {
				Navigator
						.showToast(PostPubActivity.this, getString(R.string.xiuxing_pub_picture_error));
			}
		}
	};

	// 帖子发布回调
	SelectionListener<BaseEntity> submitCallback = new SelectionListener<BaseEntity>() {

		@Override
		public void onItemSelected(BaseEntity entity) {
			// Once the activity is finishing, the result is ignored, including the zip and draft
			// cleanup below.
			if (isFinishing())
				return;

			Navigator.showToast(PostPubActivity.this, getString(R.string.xiuxing_submit_successed));
			dismissProgress();
			// The draft is cleared only after a successful submit; a failure keeps it.
			draftPrefs.edit().clear().apply();

			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}
			finish();
		}

		@Override
		public void onItemChanged(int error) {
			if (isFinishing())
				return;
			dismissProgress();
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}

			// Error code 10065 gets the special-words message; every other code gets the generic
			// failure toast.
			if(error == 10065){
				Navigator.showToast(getActivity(), R.string.xiuxing_special_word_error);
            } else {
                Navigator.showToast(getActivity(), getString(R.string.xiuxing_submit_failed));
			}
		}
	};

	// 提交帖子内容
	private void submitPost() {
		// 判断是否已经登录
		if (!userManager.isLoggedIn()) {
			// Nothing is sent or saved; the user has to submit again after logging in.
			Navigator.showToast(this, R.string.xiuxing_login_request_tips);
			UserManager.startLogin(this);
			return;
		}

		String content = contentEdit.getText().toString();

		if (StringUtils.isEmpty(content)) {
			Navigator
					.showToast(this, R.string.xiuxing_post_publish_content_empty_hint);
			return;
		}
		if (circleId == -1) {
			Navigator.showToast(this, R.string.xiuxing_circle_select_tip);
			return;
		}

		// 处理照片
		zipFile = null;
		if (selectedImages.size() > 0) {
			// All selected images are packed into one zip. If zipping throws, the zip is
			// discarded and nothing is sent.
			zipFile = ImageUtils.createFileInDir("zip_", "zip");
			// Example: three selected images give a three-element File array, all packed into the
			// single zip.
			File[] files = new File[selectedImages.size()];
			for (int i = 0; i < selectedImages.size(); i++) {
				files[i] = new File(selectedImages.get(i).imagePath);
			}
			try {
				ZipUtil.zipFiles(zipFile.getAbsolutePath(), null, files);
			} catch (Exception e) {
				e.printStackTrace();
				if (zipFile != null && zipFile.exists()) {
					zipFile.delete();
				}
				zipFile = null;
				Navigator.showToast(this, R.string.xiuxing_pub_picture_error);
				return;
			}
		}

		// 调用接口
		AppContext context = (AppContext) getApplication();
		// The title argument is always an empty string; zipFile is null when no images are
		// selected.
		context.publishTopic(circleId, "", content, postSource, zipFile, submitCallback);

		// 等待条
		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait), true);

		MobclickAgent.onEvent(getActivity(), "fabu", String.valueOf(circleId));

	}

	// 清空文本框
	private void clearContent() {
		// With no text, no confirmation dialog is shown at all.
		if (StringUtils.isEmpty(contentEdit.getText().toString())) {
			return;
		}
		// The limit of 2000 matches the LengthFilter and the remaining-count display.
		Navigator.confirmClearText(getActivity(), contentEdit,
				wordCountText, 2000);
	}

	// 检测草稿内容
	private boolean checkDraftOnExit() {
		// A true return means the save dialog now owns closing the screen, so callers must not
		// finish themselves.
		if (contentEdit.length() > 0 || selectedImages.size() > 0) {
			showSaveDraftDialog();
			return true;
		} else {
			draftPrefs.edit().clear().apply();
			return false;
		}
	}

	// 初始化组件
	public void initViews() {
		// Initialize views
        contentEdit = (EditText) findViewById(R.id.xiuxing_post_publish_content);
		clearWordsLayout = (LinearLayout) findViewById(R.id.tweet_pub_clearwords);
		wordCountText = (TextView) findViewById(R.id.tweet_pub_numberwords);
        circleText = (TextView) findViewById(R.id.xiuxing_post_pub_circle_text);
        circleButton = (ImageButton) findViewById(R.id.xiuxing_post_pub_circle_btn);
        titleText = (TextView) findViewById(R.id.xiuxing_app_title_text);
        backButton = (Button) findViewById(R.id.xiuxing_app_title_back_btn);
        rightButton = (TextView) findViewById(R.id.xiuxing_post_pub_right_btn);

		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		contentEdit.setOnClickListener(this);
		clearWordsLayout.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        circleText.setOnClickListener(this);

        imageGrid = (GridView) findViewById(R.id.xiuxing_post_publish_gridview);
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageGrid.setAdapter(imageAdapter);

		// 设置输入框长度监听器
		InputFilter[] filters = { new InputFilter.LengthFilter(2000) };
		contentEdit.setFilters(filters);
		contentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {
				int startLength = s.length();
				int temLength = 2000 - startLength;
				wordCountText.setText(String.valueOf(temLength));
			}
		});

		// 设置图片点击监听器
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell at index selectedImages.size() is the adapter's trailing add cell, and
				// the current count is passed to the chooser.
				if (position == selectedImages.size()) {
					CharSequence[] items = new CharSequence[] {
							getString(R.string.xiuxing_album),
							getString(R.string.xiuxing_carema) };
					imagePicker.showChooseDialog(selectedImages.size());

                    MobclickAgent.onEvent(getActivity(), "shanyou-release", "添加图片");

				} else {
					// Any other cell opens the gallery at that image; the edited list comes back
					// under request 1122 with result 1123.
					Intent intent = new Intent(PostPubActivity.this, GallerySelectActivity.class);
					intent.putExtra("default_res_id", 0);
					intent.putExtra("showposition", position);
					intent.putExtra("params_photo_list", selectedImages);
					startActivityForResult(intent, 1122);

				}
			}
		});

		// Draft keys match those written by showSaveDraftDialog; the stored title is read but not
		// used.
		String title = draftPrefs.getString("title",
				"");
		String content = draftPrefs.getString("content",
				"");
		String image_path = draftPrefs.getString("images", null);

		contentEdit.setText(content);

		// The circle label changes only when both an id and a non-empty title came from the
		// extras.
		if (this.circleId != -1 && !circleTitle.equals("")) {
            this.circleText.setText(this.circleTitle);
		}

		if (NetworkUtil.isEmpty(image_path)) {
			return;
		}
		// The draft stores paths joined with ';', for example "a.jpg;b.jpg;", and split drops the
		// trailing empty token, giving two paths.
		String[] paths = image_path.split(";");
		for (String path : paths) {
			if (!NetworkUtil.isEmpty(path)) {
				// Each file is fully decoded only to confirm it is still readable; paths that no
				// longer decode are dropped.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					continue;
				}
				selectedImages.add(new ImageItem(path));
			}
		}
		imageAdapter.notifyDataSetChanged();
	}

	public void setCircle(String title, int id) {
		this.circleId = id;
		this.circleTitle = title;
        // circleText must already be bound, so this works only after initViews.
        this.circleText.setText(title);
	}

	// 取消对话框
	public void dismissProgress() {
		// Nulling the field after dismissing makes repeated calls harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 草稿对话框
	public void showSaveDraftDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor edit = draftPrefs.edit();
				switch (which) {
				// Saves the text and every image path with a trailing ';', so two images give
				// "x;y;".
				case DialogInterface.BUTTON_POSITIVE: {
					String title = "";
					String content = contentEdit.getText().toString();
					String image_path = "";

					for (ImageItem il : selectedImages) {
						image_path += il.imagePath + ";";
					}

					edit.putString("title", title);
					edit.putString("content", content);
					edit.putString("images", image_path);

					break;
				}
				// Any other button, including the negative one, wipes the whole draft; both
				// branches then commit and close the screen.
				default: {
					edit = edit.clear();
					break;
				}
				}
				edit.commit();
				finish();
			}
		};

		new CustomDialog.Builder(PostPubActivity.this)
				.setTitle(R.string.xiuxing_register_dialog_title)
				.setMessage(R.string.xiuxing_post_modify_tip)
				.setPositiveButton(R.string.xiuxing_post_modify_confirm, dialogClickListener)
				.setNegativeButton(R.string.xiuxing_post_modify_cancel, dialogClickListener)
				.show();
	}

	// 获取页面跳转返回参数
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is offered to the image chooser first; it delivers picks through
		// pickerCallback.
		imagePicker.onActivityResult(requestCode, resultCode, data);

		// 3000 is checked without the request code (the circle picker is launched with 1000), and
		// data must be non-null or this throws.
		if (resultCode == 3000) {
			Bundle bl = data.getExtras();
			setCircle(bl.getString("param_circle_title"),
					bl.getInt("param_circle_id"));
		}

		// The gallery returns the whole edited list, which replaces the current one, so a new
		// adapter is bound.
		if (requestCode == 1122 && resultCode == 1123 && data != null) {
			// 获取返回的图片列表
			ArrayList<ImageItem> photo = (ArrayList<ImageItem>) data
					.getSerializableExtra("params_photo_list");
			if (photo != null) {
				selectedImages = photo;
				imageAdapter = new PublishImageAdapter(
						PostPubActivity.this, selectedImages);
				imageGrid.setAdapter(imageAdapter);
			}
		}
		// 1124 is the code PhotoSelectActivity forwards after its preview; these images are
		// appended to the current list.
		if (resultCode == 1124 && data != null) {

			ArrayList<ImageItem> photo = (ArrayList<ImageItem>) data
					.getSerializableExtra("params_photo_list");
			if (photo != null && photo.size() > 0) {
				selectedImages.addAll(photo);
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tweet_pub_clearwords) {
			clearContent();
		} else if (v.getId() == R.id.xiuxing_post_pub_circle_btn
				|| v.getId() == R.id.xiuxing_post_pub_circle_text) {
			Intent intent = new Intent(this, PostPubCircleActivity.class);
			startActivityForResult(intent, 1000);

            MobclickAgent.onEvent(getActivity(), "shanyou-release", "圈子选择");
		} else if (v.getId() == R.id.xiuxing_app_title_back_btn) {
			// The screen closes here only when no draft dialog was shown.
			if (!checkDraftOnExit())
				finish();
		} else if (v.getId() == R.id.xiuxing_post_pub_right_btn) {
			// Hides the keyboard before the progress dialog appears.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			submitPost();
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_post_publish_activity);
		this.imagePicker = new ImageChooser(this);
		imagePicker.setKeepOriginal(false);
		imagePicker.setOutputQuality(80);
		imagePicker.setCallback(pickerCallback);

		// 获取分类等参数
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Without a "catalog_type" extra the id stays -1, so the user has to pick a circle.
			circleId = extras.getInt("catalog_type", -1);
			postSource = extras.getInt("post_source", 0);
			if (circleId != -1) {
				circleTitle = extras.getString("catalog_title");
			}
		}

		// 初始化工具
		inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Created before initViews, which binds it to the grid and may refresh it while loading
		// the draft.
		imageAdapter = new PublishImageAdapter(this,
				selectedImages);

		// Each user id gets its own draft file, and it must be opened before initViews reads the
		// draft from it.
		draftPrefs = getSharedPreferences("_caogao_file_" + userManager.getUserId(), Context.MODE_PRIVATE);

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when the draft dialog is shown; otherwise the default handling closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && checkDraftOnExit()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class ViewHolder {
		public ImageView thumbnail;
	}

	// publish发布图片适配器
	public class PublishImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ImageItem> items;

		public PublishImageAdapter(Context context, List<ImageItem> images) {
			inflater = LayoutInflater.from(context);
			this.items = images;
		}

		public ImageItem getItemAt(int index) {
			return items.get(index);
		}

		@Override
		public int getCount() {
			// One extra cell for the add button. Example: 3 images give 4 cells, with the add cell
			// at index 3.
			return items.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			return getItemAt(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Log.i("co---", "0");
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(
						R.layout.xiuxing_post_publish_gridview_item, null);
				holder.thumbnail = (ImageView) view
						.findViewById(R.id.xiuxing_post_publish_item_grid_image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// a recycled cell may have been the hidden add cell
			holder.thumbnail.setVisibility(View.VISIBLE);


			// Image cells decode the full file on every bind, with no scaling or caching.
			if (i != items.size()) {
				Log.i("co---", "3");
				ImageItem item = getItemAt(i);
				if (!StringUtils.isEmpty(item.imagePath)) {
					Log.i("co---", "4");
					Bitmap image = BitmapFactory.decodeFile(item.imagePath);
					holder.thumbnail.setImageBitmap(image);
				}
			} else {
				Log.i("co---", "1");
				holder.thumbnail
						.setImageResource(R.drawable.xiuxing_publish_chanyu_add_icon);
				// With 4 images the add cell sits at index 4 and is hidden, so no further images
				// can be added from the grid.
				if (i == 4) {
					Log.i("co---", "2");
					holder.thumbnail.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
}
