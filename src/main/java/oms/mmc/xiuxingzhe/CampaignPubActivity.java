/*
 * An Android screen for composing and publishing a campaign. The user sets a type, an optional
 * background image, a title, content, an address, start and end date and time, and a range. The
 * image comes from the gallery (request 2) or the camera (request 1), then goes through cropImage
 * (request 3); the cropped bitmap is saved to a cache file. The picker dialogs fill the date and
 * time fields, and submitCampaign reads them later. The top bar's right button runs
 * submitCampaign, which checks the input, zips the image and calls appContext.publishActivity.
 * submitCallback then dismisses the progress dialog and either reports the error or deletes the
 * zip and finishes.
 */
package oms.mmc.xiuxingzhe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.DateUtils;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.ZipUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.ImageUtils;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/***
 * 发布活动界面
 * 
 */
public class CampaignPubActivity extends BaseXXZMMCActivity {
	/**
	 * Shows the label of the chosen type and opens the type dialog when tapped.
	 */
	private Button typeButton; // 类型

	/**
	 * Created once in initViews and reused by every showTypeDialog call, which replaces its
	 * content view each time.
	 */
	private Dialog typeDialog;

	private Dialog subDialog;

	private ImageView bgImage; // 背景

	private EditText titleEdit; // 活动标题

	private EditText contentEdit; // 活动内容

	private EditText addressEdit; // 地点

	private Button startDateButton; // 开始日期

	private Button startTimeButton; // 开始时间

	private Button endDateButton; // 结束日期

	private Button endTimeButton; // 结束时间

	private RadioGroup radioGroup; // 范围

	private String startDate; // 开始日期

	private String startTime; // 开始时间

	private String endDate; // 结束日期

	private String endTime; // 结束时间

	/**
	 * Non-null only after a crop result has arrived; submitCampaign uses it to decide whether to
	 * build a zip.
	 */
	private Bitmap avatarBitmap;

	/**
	 * JPEG in the cache dir written from the cropped bitmap; it is the file that gets zipped on
	 * submit.
	 */
	private File croppedFile;

	/**
	 * Stays null unless an image was chosen; it is passed as-is to publishActivity and deleted
	 * after a successful publish.
	 */
	private File zipFile;

	/**
	 * Kept from captureImage until the request-1 result, because the camera writes its photo to
	 * this file rather than returning it in the Intent.
	 */
	private Uri captureUri;

	private AppContext appContext;

	private ProgressDialog progressDialog;

	/**
	 * Also decides whether the back button asks for confirmation before leaving.
	 */
	private boolean titleFilled = false; // 编辑框是否有内容，没内容有写内容的时候自动使能发布按钮

	/**
	 * Maps the checked radio id to rangeType 1 or 2; any other id leaves the previous value.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			if (R.id.xiuxing_campaign_pub_rb1 == arg1) {
				rangeType = 1;
			} else if (R.id.xiuxing_campaign_pub_rb2 == arg1) {
				rangeType = 2;
			}
		}

	};

	/**
	 * Result handler for publishActivity. Both methods return early once the activity is
	 * finishing, so no toast or dialog work runs on a closing screen.
	 */
	private SelectionListener<BaseEntity> submitCallback = new SelectionListener<BaseEntity>() {

		@Override
		public void onItemChanged(int status) {
			if (isFinishing()) {
				return;
			}
			// Status 10065 gets its own special-word toast; every other status shows the generic
			// submit-failed toast.
			if (status == 10065) {
				Navigator.showToast(getActivity(),
						R.string.xiuxing_special_word_error);
			} else {
				Navigator.showToast(appContext,
						getString(R.string.xiuxing_submit_failed));
			}
			dismissProgress();
		}

		@Override
		public void onItemSelected(BaseEntity data) {
			if (isFinishing()) {
				return;
			}
			Navigator.showToast(appContext,
					getString(R.string.xiuxing_submit_successed));
			dismissProgress();
			// The zip is only needed for the upload, so it is removed once the server has accepted
			// it.
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}
			finish();
		}
	};

	/**
	 * 2 is set by the first (net) entry of the type dialog, 1 by the location entry; only 1 makes
	 * the address required.
	 */
	private int campaignType = 2; // 活动类型

	/**
	 * Stays 1 until the radio group reports rb2.
	 */
	private int rangeType = 1;

	/**
	 * The background layout is matched by id and the other targets by object identity; taps on
	 * unmatched views do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.xiuxing_campaign_pub_bg_layout) {
				showAvatarDialog();
			} else if (v == startDateButton) {
				showDatePicker("startDate");
			} else if (v == endDateButton) {
				showDatePicker("endDate");
			} else if (v == startTimeButton) {
				showTimePicker("startTime");
			} else if (v == endTimeButton) {
				showTimePicker("endTime");
			} else if (v == typeButton) {
				showTypeDialog();
			}
		}
	};

	/**
	 * Position 1 opens the gallery; any other position, including 0, opens the camera. Either way
	 * the dialog is cancelled afterwards.
	 */
	protected void showAvatarDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(CampaignPubActivity.this)
				.create();
		dlg.setTitle(R.string.xiuxing_upload_avatar);

		ListView listView = new ListView(getBaseContext());
		listView.setAdapter(ArrayAdapter.createFromResource(getBaseContext(),
				R.array.Xiuxing_uploadFile_array,
				android.R.layout.simple_expandable_list_item_1));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 1) {
					pickImage();
				} else {
					captureImage();
				}
				dlg.cancel();
			}
		});
		dlg.setView(listView);
		dlg.show();
	}

	public void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		startActivityForResult(intent, 2);
	}

	/**
	 * The returned Intent may carry no data when EXTRA_OUTPUT is set, so onActivityResult handles
	 * request 1 before its null-data check.
	 */
	public void captureImage() {
		File file = ImageUtils.createFileInDir("IMG_", "jpg");
		captureUri = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel from any step passes to the superclass and leaves the current image and files
		// untouched.
		if (resultCode == RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Camera result: the photo is read from captureUri and sent to the crop step.
		if (requestCode == 1) {
			cropImage(captureUri);
			return;
		}
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Gallery result: the picked image's Uri is sent to the crop step.
		if (requestCode == 2) {
			cropImage(data.getData());
			return;
		}
		if (requestCode == 3) {
			Bundle extras = data.getExtras();
			if (extras == null) {
				return;
			}
			// The "data" extra holds the bitmap because cropImage asked for return-data. It is
			// shown at once and saved at quality 100 under a random UUID name, so each crop gets
			// its own file.
			Bitmap snypic = extras.getParcelable("data");
			avatarBitmap = snypic;
			bgImage.setImageBitmap(avatarBitmap);
			File outputFile = getCacheDir();
			File file = new File(outputFile, UUID.randomUUID().toString()
					+ ".jpg");
			NetworkUtil.saveBitmap(snypic, file, Bitmap.CompressFormat.JPEG, 100);
			croppedFile = file;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_campaign_pub_activity);
		appContext = (AppContext) getApplication();
		initViews();
	}

	/*** 初始化 */
	private void initViews() {
		// Both dialogs use the same style.
		typeDialog = new Dialog(CampaignPubActivity.this,
				R.style.XiuXingSubjectDialog);
		subDialog = new Dialog(CampaignPubActivity.this,
				R.style.XiuXingSubjectDialog);
		bgImage = (ImageView) findViewById(R.id.xiuxing_campaign_pub_bg);// 活动背景
		titleEdit = (EditText) findViewById(R.id.xiuxing_campaign_pub_title); // 标题
		contentEdit = (EditText) findViewById(R.id.xiuxing_campaign_pub_content); // 内容
		addressEdit = (EditText) findViewById(R.id.xiuxing_campaign_pub_address); // 地点
		typeButton = (Button) findViewById(R.id.xiuxing_campaign_pub_type); // 类别
		startDateButton = (Button) findViewById(R.id.xiuxing_campaign_pub_start_data);// 开始日期
		startTimeButton = (Button) findViewById(R.id.xiuxing_campaign_pub_hour);// 开始时间
		endDateButton = (Button) findViewById(R.id.xiuxing_campaign_pub_end_data);// 结束日期
		endTimeButton = (Button) findViewById(R.id.xiuxing_campaign_pub_end_hour);// 结束时间
		radioGroup = (RadioGroup) findViewById(R.id.xiuxing_campaign_pub_radiogoup); // 范围
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		findViewById(R.id.xiuxing_campaign_pub_bg_layout).setOnClickListener(
				clickListener);
		typeButton.setOnClickListener(clickListener);
		startDateButton.setOnClickListener(clickListener);
		startTimeButton.setOnClickListener(clickListener);
		endDateButton.setOnClickListener(clickListener);
		endTimeButton.setOnClickListener(clickListener);
		// Fetched once so the watcher below can enable or disable publishing as the title changes.
		final Button rightButton = getTopBar().getRightButton();
		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, deleting every character disables the publish button and clears
				// titleFilled, so back then exits without asking.
				boolean isFilled = false;
				if (titleEdit.getText().toString().length() > 0) {
					isFilled = true;
				}
				rightButton.setEnabled(isFilled);
				titleFilled = isFilled;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		// 设置标题只能输入30个字
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new InputFilter.LengthFilter(30);
		titleEdit.setFilters(filter);

		InputFilter[] filterContent = new InputFilter[1];
		// Caps content at 2000 characters, the same limit submitCampaign checks.
		filterContent[0] = new InputFilter.LengthFilter(2000);
		contentEdit.setFilters(filterContent);
	}

	/**
	 * The checks run in order and each failure returns before any upload. They are: title and
	 * content present, content length, an address for offline campaigns, all four date and time
	 * fields set, then the time range.
	 */
	public void submitCampaign() {
		// 获取标题，内容
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		if (StringUtils.isEmpty(title) || StringUtils.isEmpty(content)) {
			Navigator.showToast(CampaignPubActivity.this,
					getString(R.string.xiuxing_campaign_content_tip));
			return;
		}

		if (title.length() < 1) {
			Navigator.showToast(CampaignPubActivity.this,
					getString(R.string.xiuxing_post_pub_title_tip));
			return;
		}

		// Returns with no toast; the 2000-character input filter normally keeps content below
		// this.
		if (content.length() > 2000) {
			return;
		}
		// 线下活动地址是否填写
		String address = addressEdit.getText().toString().trim();
		// Only the offline type (1) needs an address. The text is trimmed, so spaces alone count
		// as empty, and whatever address was typed is still sent for the online type.
		if (campaignType == 1 && StringUtils.isEmpty(address)) {
			Navigator.showToast(CampaignPubActivity.this,
					getString(R.string.xiuxing_campaign_address_tip));
			return;
		}

		// 时间选择是否为空
		if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(startTime)
				|| StringUtils.isEmpty(endDate) || StringUtils.isEmpty(endTime)) {
			Navigator.showToast(CampaignPubActivity.this,
					getString(R.string.xiuxing_campaign_time_tip));
			return;
		}

		// 时间合法性判断：开始时间不早于当前时间，结束时间晚于开始时间
		int startSeconds = (int) (StringUtils.toTimestamp(startDate, startTime) / 1000L);
		int endSeconds = (int) (StringUtils.toTimestamp(endDate, endTime) / 1000L);
		if (startSeconds < (int) (System.currentTimeMillis() / 1000L)
				|| endSeconds <= startSeconds) {
			Navigator.showToast(CampaignPubActivity.this,
					getString(R.string.xiuxing_campaign_date_tip));
			return;
		}

		// A zip is built only when a crop produced a bitmap. If zipping throws, the stack trace is
		// printed and publishing still goes ahead with the same zipFile object.
		if (avatarBitmap != null) {
			zipFile = ImageUtils.createFileInDir("zip_", "zip");
			try {
				ZipUtil.zipFiles(zipFile.getAbsolutePath(), null, croppedFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		appContext.publishActivity(title, content, zipFile, address,
				startSeconds, endSeconds,
				rangeType, campaignType, submitCallback);
		// Shown after the request is issued. dismissProgress in the callback closes it and treats
		// a null dialog as nothing to do.
		progressDialog = ProgressDialog.show(getActivity(), null,
				getString(R.string.wait), true);
	}

	/**
	 * 图片裁剪
	 */
	public void cropImage(Uri uri) {
		// Asks a crop activity for a 2:1 area scaled to 400x200 and returned inline, which the
		// request-3 branch reads. If starting it throws, the exception is printed and no image is
		// set.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击返回时触发
	 */
	@Override
	protected void setBackButtonListener(Button leftButton) {
		// When the title has text, a confirm dialog appears and only its positive button finishes;
		// the negative button leaves the screen open. With an empty title, back finishes at once.
		final View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (which == DialogInterface.BUTTON_POSITIVE) {
							finish();
						}
					}
				};
				CustomDialog.Builder builder = new CustomDialog.Builder(
						CampaignPubActivity.this)
						.setTitle(R.string.xiuxing_register_dialog_title)
						.setMessage(R.string.xiuxing_campaign_modify_tip)
						.setPositiveButton(R.string.xiuxing_confirm,
								dialogListener)
						.setNegativeButton(R.string.xiuxing_cancel,
								dialogListener);
				if (titleFilled) {
					builder.show();
				} else {
					finish();
				}
			}
		};
		leftButton.setOnClickListener(listener);
	}

	/*** 时间选择dialog */
	public void showTimePicker(final String timeKey) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CampaignPubActivity.this);
		View view = View.inflate(CampaignPubActivity.this,
				R.layout.xiuxing_time_dialog, null);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		builder.setTitle(getString(R.string.xiuxing_time));
		builder.setPositiveButton(getString(R.string.xiuxing_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Hour and minute are appended with no zero padding, so 9:05 is stored as
						// "9:5"; submitCampaign parses this string through
						// StringUtils.toTimestamp.
						StringBuffer time = new StringBuffer();
						time.append(timePicker.getCurrentHour());
						time.append(":");
						time.append(timePicker.getCurrentMinute());
						if (timeKey.equals("startTime")) {
							startTime = time.toString();
							startTimeButton.setText(time);
						} else if (timeKey.equals("endTime")) {
							endTime = time.toString();
							endTimeButton.setText(time);
						}
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 设置title
	 */
	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		// The superclass sets up the bar first; a title view is then added to its left layout.
		super.onSetupTopBar(topBarView);
		LayoutInflater lif = LayoutInflater.from(this);
		View view = lif.inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView textView = (TextView) view
				.findViewById(R.id.xiuxing_app_title_text);
		textView.setText(R.string.xiuxing_campaign_pub_title);
		topBarView.getLeftLayout().addView(view);
	}

	/**
	 * Setting the field to null makes later calls do nothing.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 设置右边按钮
	 */
	@Override
	protected void onSetupRightButton(Button rightButton) {
		// Styles the top bar's right button as the publish action, which runs submitCampaign.
		rightButton.setBackgroundColor(getResources().getColor(
				R.color.oms_mmc_transparent));
		rightButton.setText(R.string.xiuxing_publish);
		rightButton.setTextColor(getResources().getColor(
				R.color.xiuxing_post_pub_btn));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCampaign();
			}
		});
	}

	/** 显示日期选择框 */
	public void showDatePicker(final String dateKey) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CampaignPubActivity.this);
		View view = View.inflate(CampaignPubActivity.this,
				R.layout.xiuxing_data_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		builder.setView(view);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);
		builder.setTitle(getString(R.string.xiuxing_date));
		builder.setPositiveButton(getString(R.string.xiuxing_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are zero-based, hence the +1; picking March passes
						// month 3 to DateUtils.formatDate.
						String date = DateUtils.formatDate(
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth());
						if (dateKey.equals("startDate")) {
							startDate = date;
							startDateButton.setText(date);
						} else if (dateKey.equals("endDate")) {
							endDate = date.toString();
							endDateButton.setText(date);
						}
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 类型选择框
	 */
	public void showTypeDialog() {
		// The list order decides the codes: entry 0 is net and entry 1 is location.
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.xiuxing_campaign_net));
		list.add(getString(R.string.xiuxing_campaign_location));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				CampaignPubActivity.this,
				R.layout.xiuxing_campaign_pub_select_item, list);
		View view = getLayoutInflater().inflate(
				R.layout.xiuxing_campaign_pub_select, null);
		ListView listView = (ListView) view
				.findViewById(R.id.xiuxing_campaign_pub_select_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Net sets type 2 and hides the address box; location sets type 1 and shows it.
				// The box's text is kept either way.
				if (position == 0) {
					campaignType = 2;
					typeButton
							.setText(getString(R.string.xiuxing_campaign_net));
					addressEdit.setVisibility(View.GONE);
				} else if (position == 1) {
					campaignType = 1;
					typeButton
							.setText(getString(R.string.xiuxing_campaign_location));
					addressEdit.setVisibility(View.VISIBLE);
				}
				typeDialog.dismiss();
			}
		});

		typeDialog.setContentView(view);
		typeDialog.show();
	}
}
