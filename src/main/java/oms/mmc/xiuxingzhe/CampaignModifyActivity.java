/*
 * Edits an existing campaign passed in the "campaign" extra: onCreate reads it before the base
 * setup, initViews builds the form and bindCampaign fills it, with title and type locked. Pickers,
 * the type selector and the radio group write into the startDate/startTime/endDate/endTime,
 * locationType and permission fields. A new cover moves through request codes: camera (1) or
 * gallery (2) leads to the system crop (3), whose bitmap is saved to a cache file. submitCampaign
 * validates, zips any new cover, calls updateActivity and shows a progress dialog that
 * submitCallback dismisses, finishing with RESULT_OK on success.
 */
package oms.mmc.xiuxingzhe;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.DateUtils;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.ZipUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.Attachment;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Campaign;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class CampaignModifyActivity extends  BaseXXZMMCActivity{
	private ImageView backgroundImage;
	private EditText titleEdit;
	private EditText  contentEdit;
	private EditText addressEdit;
	private Button typeButton;
	private Button startDateButton;
	private Button endDateButton;
	private Button startTimeButton;
	private Button endTimeButton;
	private RadioGroup permissionGroup;
	private RadioButton publicRadio;
	private RadioButton privateRadio;
	/**
	 * Start and end date and time are formatted strings set only by the pickers, never by
	 * bindCampaign. All four are null until picked, so submitCampaign rejects an edit until the
	 * user picks all four again.
	 */
	private String startDate;
	private String startTime;
	private String endDate;
	private String endTime;
	private Dialog typeDialog;
	private Dialog pickerDialog;
	private ProgressDialog progressDialog;
	private AppContext appContext;
	private BitmapManager bitmapManager4;
	private Campaign campaign;
	private File coverFile;
	/**
	 * Stays null unless a cropped cover existed at submit time; it is passed to updateActivity
	 * either way.
	 */
	private File zipFile;
	private Bitmap coverBitmap;
	/**
	 * 2 goes with the net-type label and 1 with the location label; submitCampaign requires an
	 * address only for 1.
	 */
	private int locationType = 2;
	/**
	 * 1 means the public radio and 2 the private one. bindCampaign maps the campaign's permission
	 * 0 to 1 and 1 to 2.
	 */
	private int permission=1;
	/**
	 * Kept across the camera activity because onActivityResult crops this URI for request 1
	 * without reading the returned intent.
	 */
	private Uri captureUri;
	
	/**
	 * Builds only a path and creates no file: the Pictures directory when supported, otherwise the
	 * storage root, named prefix + yyyyMMdd_HHmmss + "." + end. For example, ("zip_", "zip") gives
	 * zip_<timestamp>.zip. Returns null only if the directory is missing and cannot be created.
	 * Two calls in the same second give the same name.
	 */
	@SuppressLint("NewApi") public static File createImageFile(String prefix,String end) {
        File imageDir;
        if (NetworkUtil.isPublicDirSupported()) {
        	imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
        	imageDir = Environment.getExternalStorageDirectory();
        }

        if (!imageDir.exists()) {
        	if (!imageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file = new File(imageDir.getPath() + File.separator + prefix + timeStamp + "." + end);
        return file;
    }
	
    private void initViews() {
        typeDialog = new Dialog(this, R.style.XiuXingSubjectDialog);
        pickerDialog = new Dialog(this, R.style.XiuXingSubjectDialog);
        backgroundImage = (ImageView)findViewById(R.id.xiuxing_campaign_pub_bg);
        titleEdit = (EditText)findViewById(R.id.xiuxing_campaign_pub_title);
        contentEdit = (EditText)findViewById(R.id.xiuxing_campaign_pub_content);
        addressEdit  =(EditText)findViewById(R.id.xiuxing_campaign_pub_address);
        typeButton = (Button)findViewById(R.id.xiuxing_campaign_pub_type);
        startDateButton = (Button)findViewById(R.id.xiuxing_campaign_pub_start_data);
        startTimeButton = (Button)findViewById(R.id.xiuxing_campaign_pub_hour);
        endDateButton = (Button)findViewById(R.id.xiuxing_campaign_pub_end_data);
        endTimeButton = (Button)findViewById(R.id.xiuxing_campaign_pub_end_hour);
        permissionGroup = (RadioGroup)findViewById(R.id.xiuxing_campaign_pub_radiogoup);
        permissionGroup.setOnCheckedChangeListener(this.permissionListener);
        publicRadio = (RadioButton)findViewById(R.id.xiuxing_campaign_pub_rb1);
        privateRadio = (RadioButton)findViewById(R.id.xiuxing_campaign_pub_rb2);
       
        findViewById(R.id.xiuxing_campaign_pub_bg_layout).setOnClickListener(clickListener);
        typeButton.setOnClickListener(clickListener);
        startDateButton.setOnClickListener(clickListener);
        startTimeButton.setOnClickListener(clickListener);
        endDateButton.setOnClickListener(clickListener);
        endTimeButton.setOnClickListener(clickListener);
        
        // Title and type cannot be changed here; the disabled type button gets no clicks, so
        // showTypeSelector is not reached from it.
        titleEdit.setEnabled(false);
        typeButton.setEnabled(false);
    }
	RadioGroup.OnCheckedChangeListener permissionListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (R.id.xiuxing_campaign_pub_rb1 == checkedId) {
				permission = 1;
			} else if (R.id.xiuxing_campaign_pub_rb2 == checkedId) {
				permission = 2;
			}
		}
	};
	
	public void bindCampaign() {
		titleEdit.setText(campaign.getTitle());
		contentEdit.setText(campaign.getBody());
		addressEdit.setText(campaign.getAddress());
		// Type 2 keeps the default locationType 2, type 1 switches to 1, and any other value
		// leaves the button's layout text.
		if(campaign.getCampaignType()==2){
			typeButton.setText(getString(R.string.xiuxing_campaign_net));
		}else if(campaign.getCampaignType()==1){
			locationType = 1;
			typeButton.setText(getString(R.string.xiuxing_campaign_location));
		}
	   if(campaign.getPermission()==0){
		   permission = 1;
		   publicRadio.setChecked(true);
	   }else if(campaign.getPermission()==1){
		   privateRadio.setChecked(true);
		   permission = 2;
	   }
	   // The attachment list must be non-null. Only the first attachment is used as the cover,
	   // with the thumbnail preferred over the original and the default background as the
	   // fallback.
	   List<Attachment> attachmentList = campaign.getAttachment();
	   Attachment attachment = null;
	   if(attachmentList.size() !=0){
		   attachment = attachmentList.get(0);
	   }
	 
	   if(attachment != null){
	      if(!TextUtils.isEmpty(attachment.getThumbnail())){
	           bitmapManager4.display(attachment.getThumbnail(), backgroundImage);
	      }else if(!TextUtils.isEmpty(attachment.getOriginal())){
	    	   bitmapManager4.display(attachment.getOriginal(), backgroundImage);
	      }else{
	    	   backgroundImage.setBackgroundResource(R.drawable.xiuxing_campaign_default_bg);
	      }
	   }else{
		   backgroundImage.setBackgroundResource(R.drawable.xiuxing_campaign_default_bg);

	   }
	}
	
	public void cropImage(Uri uri) {
		//切图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void showTimePicker(final String type){
		AlertDialog.Builder builder = new  AlertDialog.Builder(this);
		View dialogView = View.inflate(this, R.layout.xiuxing_time_dialog, null);
		final TimePicker timePicker = (TimePicker)dialogView.findViewById(R.id.time_picker);
		builder.setView(dialogView);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		builder.setTitle(getString(R.string.xiuxing_time));
		builder.setPositiveButton(getString(R.string.xiuxing_confirm), new DialogInterface.OnClickListener(){
			// The buffer is created once per dialog, and the dialog is cancelled after the first
			// confirm. Hour and minute are appended unpadded, so 9 h 5 min becomes "9:5".
			StringBuffer buffer = new StringBuffer();
            public void onClick(DialogInterface dialog, int which){
            	buffer.append(timePicker.getCurrentHour());
            	buffer.append(":");
            	buffer.append(timePicker.getCurrentMinute());
            	if(type.equals("startTime")){
            		startTime =buffer.toString();
            		startTimeButton.setText(buffer);
            	}else if(type.equals("endTime")){
            		endTime = buffer.toString();
            		endTimeButton.setText(buffer);
            	}
            	dialog.cancel();
            }
        });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		LayoutInflater inflater = LayoutInflater.from(this);
		View titleLayout = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView tv = (TextView) titleLayout.findViewById(R.id.xiuxing_app_title_text);
		tv.setText(R.string.xiuxing_campaign_pub_title);		
		topBarView.getLeftLayout().addView(titleLayout);
	}
	
	public void submitCampaign(){
		// Checks run in order: title and content, then the address when locationType is 1, then
		// all four date/time strings. Each failure shows its own toast and returns before anything
		// is sent.
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		if(StringUtils.isEmpty(title) || StringUtils.isEmpty(content)) {
			Navigator.showToast(CampaignModifyActivity.this, getString(R.string.xiuxing_campaign_content_tip));
			return;
		}else{
			String address=addressEdit.getText().toString();
			if(locationType==1){
				if( StringUtils.isEmpty(address)){
					Navigator.showToast(CampaignModifyActivity.this, getString(R.string.xiuxing_campaign_address_tip));
					return;
				}
			}
			if(StringUtils.isEmpty(startDate) || StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endDate)
					|| StringUtils.isEmpty(endTime)){
				Navigator.showToast(CampaignModifyActivity.this, getString(R.string.xiuxing_campaign_time_tip));				
				return;
			}else{
				// Epoch milliseconds are divided by 1000 and narrowed to int seconds for
				// updateActivity.
				int start =(int) (StringUtils.toTimeMillis(startDate, startTime) / 1000L);
				int end = (int)(StringUtils.toTimeMillis(endDate, endTime) / 1000L);
				// coverBitmap and coverFile are set together under request code 3, so a cover is
				// zipped only after a crop succeeded.
				if (coverBitmap != null) {                	
					zipFile = createImageFile("zip_", "zip");
					try {
						ZipUtil.zip(zipFile.getAbsolutePath(), null, coverFile);
					} catch (Exception e) {
						e.printStackTrace();
					}                
				}
				appContext.updateActivity( title,campaign.getId(),content,zipFile,address,start,end,permission,submitCallback);
				// The dialog is shown after updateActivity is called and is dismissed by
				// submitCallback through dismissProgress.
				progressDialog = ProgressDialog.show(getActivity(),getString(R.string.uploading), getString(
				                    R.string.wait), true);				
			}
			
		}		
	}
	
	@Override
	protected void onSetupRightButton(Button btn) {
		btn.setBackgroundColor(getResources().getColor(R.color.oms_mmc_transparent));
		btn.setText(R.string.xiuxing_publish);
		btn.setTextColor(getResources().getColor(R.color.xiuxing_post_pub_btn));
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCampaign();
			}
		});
	}
	
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.xiuxing_campaign_pub_bg_layout) {
				showImageSourceDialog();
			} else {
				// Clicks are told apart by comparing view references, except for the cover layout,
				// which is matched by id.
				if (v == startDateButton) {
					showDatePicker("startDate");
				} else if (v == endDateButton) {
					showDatePicker("endDate");
				} else if (v == startTimeButton) {
					showTimePicker("startTime");
				} else if (v == endTimeButton) {
					showTimePicker("endTime");
				} else if (v == typeButton) {
					showTypeSelector();
				}
			}
		}
	};
	
	public void showDatePicker(final String type){
		AlertDialog.Builder builder = new  AlertDialog.Builder(this);
		View dialogView = View.inflate(this, R.layout.xiuxing_data_dialog, null);	
        final DatePicker dateDialog = (DatePicker)dialogView.findViewById(R.id.date_picker);
		builder.setView(dialogView);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Starts on today's date. DatePicker months are 0-based, hence the +1 when formatting on
		// confirm.
		dateDialog.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		builder.setTitle(getString(R.string.xiuxing_date));
		builder.setPositiveButton(getString(R.string.xiuxing_confirm), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
            	StringBuffer buffer = new StringBuffer();
            	buffer.append(DateUtils.formatDate(dateDialog.getYear(), dateDialog.getMonth()+1, dateDialog.getDayOfMonth()));
            	if(type.equals("startDate")){
            		startDate =buffer.toString();
            		startDateButton.setText(buffer);
            	}else if(type.equals("endDate")){
            		endDate = buffer.toString();
            		endDateButton.setText(buffer);
            	}
            	dialog.cancel();
            }
        });
		final AlertDialog alert = builder.create();
		alert.show();	    		
       
	}
	
	public void dismissProgress() {
	        // Null-checked and cleared, so repeated calls, such as from both callback paths, are
	        // harmless.
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
	}

	public void showTypeSelector() {
		final List<String> list = new ArrayList<String>();
		list.add(getString(R.string.xiuxing_campaign_net));
		list.add(getString(R.string.xiuxing_campaign_location));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.xiuxing_campaign_pub_select_item, list);
		View dialogView = getLayoutInflater().inflate(R.layout.xiuxing_campaign_pub_select, null);
		ListView listview = (ListView) dialogView.findViewById(R.id.xiuxing_campaign_pub_select_listview);
		listview.setAdapter(arrayAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 (net) hides the address field and position 1 (location) shows it, so
				// the address check in submitCampaign matches what is visible.
				if(position ==0){
					locationType = 2;
					typeButton.setText(getString(R.string.xiuxing_campaign_net));
					addressEdit.setVisibility(View.GONE);
				}else if(position ==1){
					locationType = 1;
					typeButton.setText(getString(R.string.xiuxing_campaign_location));
					addressEdit.setVisibility(View.VISIBLE);
				}
				typeDialog.dismiss();						
			}        	
	    });   			 
			
	    typeDialog.setContentView(dialogView);
	    typeDialog.show();
     }
	
	   protected void showImageSourceDialog() {
		   String str = getString(R.string.xiuxing_upload_avatar);
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(str);
			ListView listview = new ListView(getBaseContext());
			listview.setAdapter(ArrayAdapter.createFromResource(getBaseContext(),
					R.array.Xiuxing_uploadFile_array,
					android.R.layout.simple_expandable_list_item_1));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					// Row 1 opens the gallery and every other row opens the camera.
					if (position == 1) {
						pickImage();
					} else {
						captureImage();
					}
					dialog.cancel();
				}
			});
			dialog.setView(listview);
			dialog.show();
	    }
	    
	    public void pickImage() {
	        Intent intent = new Intent(Intent.ACTION_PICK, null);
	        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	        startActivityForResult(intent, 2);
	    }

	    public void captureImage() {
	        File imageFile = createImageFile("IMG_", "jpg");
	        if (imageFile == null) {
	            return;
	        }
	        captureUri = Uri.fromFile(imageFile);
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
	        startActivityForResult(intent, 1);
	    }
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// A cancel from any step is handed to super, and no cover state changes.
	    	if (resultCode == RESULT_CANCELED) {
	    		super.onActivityResult(requestCode, resultCode, data);
				return;
			}
	    	
	    	// Handled before the null-data check because the camera writes to captureUri and may
	    	// return no intent.
	    	if (requestCode == 1) {
	    		cropImage(captureUri);
	    		return;
	    	}
	    	
			if (data == null) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			
			if (requestCode == 2) {
				cropImage(data.getData());
			} else if (requestCode == 3) {
				Bundle extras = data.getExtras();
				if (extras == null) {
					return;
				} else {
					// The cropped bitmap becomes the preview and is written to a uniquely named
					// file in the cache dir. That file is what submitCampaign zips.
					coverBitmap = extras.getParcelable("data");
					backgroundImage.setBackgroundDrawable(new BitmapDrawable(coverBitmap));
					File imgTemp = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
					Bitmap bitmap = coverBitmap;
					NetworkUtil.saveBitmap(bitmap, imgTemp, Bitmap.CompressFormat.PNG, 100);
					coverFile =imgTemp;
				}
			} 
		}
    
		@Override
		protected  void onCreate(Bundle savedInstanceState) {
			// Read before super.onCreate. getExtras() must be non-null, though the campaign itself
			// may be null, in which case bindCampaign is skipped.
			campaign = (Campaign) getIntent().getExtras().getSerializable("campaign");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.xiuxing_campaign_pub_activity);	
			appContext = (AppContext)getApplication();
			bitmapManager4= new BitmapManager(getActivity());
			initViews();
			if(campaign !=null ){
				bindCampaign();
			}
		}
		/**
		 * updateActivity reports failure through onItemChanged and success through onItemSelected.
		 * Both dismiss the progress dialog, and only success sets RESULT_OK and finishes.
		 */
		SelectionListener<BaseEntity> submitCallback= new SelectionListener<BaseEntity>(){

			@Override
			public void onItemChanged(int index) {
				Navigator.showToast(appContext, getString(R.string.xiuxing_submit_failed));				
				dismissProgress();
			}

			@Override
			public void onItemSelected(BaseEntity data) {
				Navigator.showToast(appContext, getString(R.string.xiuxing_submit_successed));				
				dismissProgress();
				setResult(RESULT_OK);
				finish();
			}				
		};
}
