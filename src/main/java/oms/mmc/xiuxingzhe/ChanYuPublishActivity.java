/*
 * Lets the user write a chanyu text, optionally attach a picture from the camera or the gallery,
 * and publish the text through ChanyuApi. onCreate fixes a timestamped JPEG file in the app images
 * directory along with its file Uri. The camera, the crop step and the gallery crop all write to
 * that Uri, and decodeBitmap reads it back for the preview. Camera results go on to a separate 2:1
 * crop (request 1, then 2), while gallery picks are cropped in the same request (3). Submitting
 * checks the user id, the text and the network before it shows a progress dialog and hands the
 * result to uploadCallback.
 */
package oms.mmc.xiuxingzhe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.network.NetworkUtil;
import oms.mmc.xiuxing.api.ApiCallback;
import oms.mmc.xiuxing.api.ChanyuApi;
import oms.mmc.xiuxing.api.ChanyuResponse;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;

/**
 * 禅语发布界面，可以传图片哦
 *
 */
public class ChanYuPublishActivity extends BaseXXZMMCActivity implements View.OnClickListener {
	/**
	 * Stays null until the first submit; onKeyDown checks it to choose between dismissing the
	 * dialog and finishing.
	 */
	ProgressDialog progressDialog;	//发布过程中显示的提示框
	private Uri imageUri;
	private Button backButton, submitButton;   //返回按钮和提交按钮
	private ImageButton pickImageButton;	//选择图片按钮
	private EditText contentEdit;	//内容
	private Resources resources;
	private BitmapManager imageHelper;
	private boolean imageChosen = false;
	private ImageView previewImage;
	private UserManager user;
	private String userId;

	/**
	 * Returns null when the Uri can't be opened or its data isn't a decodable image; the finally
	 * block closes the stream in every case.
	 */
	private Bitmap decodeBitmap(Uri imageUri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public final void openCamera() {
		Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo into imageUri, and case 1 of onActivityResult picks it
		// up from there.
		openCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCamera, 1);
	}

	public final void pickImage() {
		Intent choosePictureIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		choosePictureIntent.setType("image/*");
		// Crop extras ask for a 2:1 JPEG of 600x300 written to imageUri; the result is read from
		// the Uri in the returned Intent under request code 3, or from imageUri when none is given.
		choosePictureIntent.putExtra("crop", "true");
		choosePictureIntent.putExtra("aspectX", 2);
		choosePictureIntent.putExtra("aspectY", 1);
		choosePictureIntent.putExtra("outputX", 600);
		choosePictureIntent.putExtra("outputY", 300);
		choosePictureIntent.putExtra("scale", true);
		choosePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		choosePictureIntent.putExtra("return-data", false);
		choosePictureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		choosePictureIntent.putExtra("noFaceDetection", false); // face detection
		startActivityForResult(choosePictureIntent, 3);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled camera, crop or pick leaves the
		// screen unchanged.
		if (resultCode == RESULT_OK) {
			imageChosen = true;
			switch (requestCode) {
			case 1: {
				Uri imageUri = this.imageUri;
				// The camera photo is cropped in place: the crop reads and writes the same
				// imageUri at 780x390 and returns under request code 2.
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(imageUri, "image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 2);
				cropIntent.putExtra("aspectY", 1);
				cropIntent.putExtra("outputX", 780);
				cropIntent.putExtra("outputY", 390);
				cropIntent.putExtra("scale", true);
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				cropIntent.putExtra("return-data", false);
				cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				cropIntent.putExtra("noFaceDetection", true); // no face detection
				startActivityForResult(cropIntent, 2);
				break;
			}
			case 2: {
				// 处理选择完图片后的操作
				if (imageUri != null) {
					Bitmap bitmap = decodeBitmap(imageUri);
					pickImageButton.setVisibility(View.GONE);
					previewImage.setVisibility(View.VISIBLE);
					previewImage.setImageBitmap(bitmap);
				}
				break;
			}
			case 3: {
				Uri picked = (data != null && data.getData() != null) ? data.getData() : imageUri;
				if (picked != null) {
					Bitmap bitmap = decodeBitmap(picked);
					pickImageButton.setVisibility(View.GONE);
					previewImage.setVisibility(View.VISIBLE);
					previewImage.setImageBitmap(bitmap);
				}
				break;
			}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.publish_back) { 
			this.finish();
		} else if (id == R.id.publish_submit) {
			// Checks run in order (user id, then text, then network), and each failure shows its
			// own toast; an empty user id gives the not-logged-in message.
			if (!userId.equals("")) {
				// The text is trimmed, so text made only of spaces counts as empty.
				String content = contentEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					if (NetworkUtil.isNetworkAvailable(this)) {
						// The indeterminate dialog stays up while the request runs, and the back
						// key can dismiss it.
						progressDialog = ProgressDialog.show(this,
								resources.getString(R.string.publish_progress_title), resources.getString(R.string.publish_progress_message),
								true);
						// The device IP from NetworkUtil is sent along with the text, and the
						// outcome goes to uploadCallback.
						String ip = NetworkUtil.getIp(this);
						ChanyuApi.publish(userId,content,ip,uploadCallback);
					} else {
						Navigator.showToast(this, getString(R.string.network_unavailable));
					}
				} else {
					Navigator.showToast(this, getString(R.string.publish_content_empty));
				}
			} else {
				Navigator.showToast(this, getString(R.string.publish_not_login));
			}
		} else if(id == R.id.publish_pick_image) {
			// Camera comes first and gallery second; PickSourceListener receives the chosen index.
			CharSequence items[] = new CharSequence[] { resources.getString(R.string.image_source_camera),
					resources.getString(R.string.image_source_gallery) };
			new AlertDialog.Builder(this)
					.setTitle(resources.getString(R.string.image_source_title))
					.setItems(items,
							new PickSourceListener(this))
					.create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chanyu_publish);
		setShowTopBar(false);
		previewImage = (ImageView) findViewById(R.id.publish_preview);
		String imageDirPath = AppStorage.getImagesDir().getAbsolutePath();
		File imageDir = new File(imageDirPath);
		// Creates the images directory if it is missing so the camera and crop output has
		// somewhere to go.
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		// Names are stamped to the second as IMG_ plus yyyyMMdd_HHmmss plus .jpg, so each opening
		// of the screen normally gets a new file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		imageFile = new File(imageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		imageUri = Uri.parse("file://" + imageFile.getAbsolutePath());

		backButton = (Button) findViewById(R.id.publish_back);
		submitButton = (Button) findViewById(R.id.publish_submit);
		pickImageButton = (ImageButton) findViewById(R.id.publish_pick_image);
		contentEdit = (EditText) findViewById(R.id.publish_content);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		pickImageButton.setOnClickListener(this);
		resources = getResources();
		imageHelper = getBitmapManager();
		user = UserManager.getInstance();
		// Read once here, so a login made while this screen is open is not seen by the submit
		// check.
		userId  = user.getUserId();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the progress dialog is showing, back only dismisses it and the screen stays;
		// otherwise back closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					this.finish();
				}
			} else {
				this.finish();
			}
		}
		// Returns false for every key, reporting the event as unhandled even after acting on back.
		return false;
	}

	/**
	 * Receives the publish outcome; it is built from this activity when the activity is
	 * constructed.
	 */
	public ApiCallback<ChanyuResponse> uploadCallback = new PublishCallback(this);

	/**
	 * Timestamped target file for the camera and crop output, assigned in onCreate.
	 */
	File imageFile = null;

	int defaultRequestCode = 101;
									
}
