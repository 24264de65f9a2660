/*
 * Collects an application form (name, hour, region, address detail, email, phone, ID number and
 * photos), validates it in submit(), zips the photos and sends everything through
 * AppContext.submitLawyerAuth. Photos live in the shared photos list, which PhotoGridAdapter reads
 * directly; the image chooser callback, the gallery screen and the region picker all feed changes
 * back through pickCallback and onActivityResult. onCreate must build the chooser and the adapter
 * before bindViews, because bindViews attaches the adapter and the grid click handler uses the
 * chooser. On success the form is hidden, the result view is shown, and a flag is written to the
 * "magic_indent_sp" preferences that the guide screen reads.
 */
package oms.mmc.xiuxingzhe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.ZipUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.ImageItem;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.ImageChooser;
import oms.mmc.xiuxingzhe.util.ImageUtils;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * 填写资料并上传照片提交申请的页面
 */
public class MagicIndentActivity extends BaseXXZMMCActivity implements View.OnClickListener {

    private UserManager      userManager;
    private ImageChooser     imagePicker;
    private EditText         nameInput;
    private EditText         hourInput;
    private TextView         addressView;
    private EditText         addressHintInput;
    private EditText         emailInput;
    private EditText         phoneInput;
    private EditText         cardInput;
    private Button           submitButton;
    private TextView         submitHintView;
    private GridView         photoGrid;
    private PhotoGridAdapter adapter;
    /**
     * Backing list for the grid; the adapter holds this same reference, so whenever the list
     * object itself is replaced the adapter must be rebuilt (see onActivityResult).
     */
    private ArrayList<ImageItem>        photos;
    private View             formLayout;
    private View             resultView;

    /**
     * Temporary archive built in submit(); both submit callbacks delete it once the request has
     * answered.
     */
    private File             zipFile;
    private ProgressDialog   progressDialog;

    /**
     * These assignments run before onCreate, so photos is never null when initAdapter and the
     * callbacks use it.
     */
    public MagicIndentActivity() {
        userManager = UserManager.getInstance();
        photos = new ArrayList<ImageItem>();
    }

    /**
     * Request code 102 is matched in onActivityResult to read back the chosen country, province
     * and city.
     */
    private void openAddressPicker() {
        startActivityForResult(new Intent(this, LocalSelectActivity.class), 102);
    }

    /**
     * Must run before bindViews, which hands this adapter to the grid.
     */
    public void initAdapter() {
        adapter = new PhotoGridAdapter(this, photos);
    }

    @Override
    protected void onSetupTopBar(MMCTopBarView topbar) {
        super.onSetupTopBar(topbar);
        View rightLayout = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
        TextView title = (TextView) rightLayout.findViewById(R.id.xiuxing_app_title_text);
        title.setText(getString(R.string.xiuxing_magic_indent_title));
        topbar.getLeftLayout().addView(rightLayout);
    }

    protected void bindViews() {
        nameInput = (EditText) findViewById(R.id.xiuxing_magic_indent_name);
        hourInput = (EditText) findViewById(R.id.xiuxing_magic_indent_hour);
        addressHintInput = (EditText) findViewById(R.id.xiuxing_magic_indent_address_hint);
        emailInput = (EditText) findViewById(R.id.xiuxing_magic_indent_email);
        phoneInput = (EditText) findViewById(R.id.xiuxing_magic_indent_phone);
        cardInput = (EditText) findViewById(R.id.xiuxing_magic_indent_card);
        addressView = (TextView) findViewById(R.id.xiuxing_magic_indent_address);
        submitHintView = (TextView) findViewById(R.id.xiuxing_magic_indent_submit_hint);
        submitButton = (Button) findViewById(R.id.xiuxing_magic_indent_submit_btn);
        photoGrid = (GridView) findViewById(R.id.xiuxing_magic_indent_gridview);
        formLayout = findViewById(R.id.xiuxing_magic_indent_layout_1);
        resultView = findViewById(R.id.xiuxing_magic_indent_guide_result);

        addressView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // A transparent selector removes the grid's default press highlight.
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        photoGrid.setAdapter(adapter);
        // Built once here, after submitHintView has been looked up.
        setupSubmitHint();

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reports one cell more than photos.size(), and that last position is
                // the add cell; tapping it opens the chooser, while any other position previews
                // existing photos.
                if (position == photos.size()) {
                    CharSequence[] chooses = {
                            getString(R.string.xiuxing_album),
                            getString(R.string.xiuxing_carema)
                    };

                    // The current photo count is passed to the chooser.
                    imagePicker.showChooseDialog(photos.size());
                } else {
                    // Opens the gallery at the tapped photo with the full list; an edited list
                    // comes back with result 1123 under request code 1122 and is handled in
                    // onActivityResult.
                    Intent intent = new Intent(MagicIndentActivity.this, GallerySelectActivity.class);
                    intent.putExtra("default_res_id", 0);
                    intent.putExtra("showposition", position);
                    intent.putExtra("params_photo_list", photos);
                    startActivityForResult(intent, 1122);
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast, so the user
     * sees one problem at a time. Only when every check passes are the photos zipped and the
     * request sent.
     */
    public void submit() {
        // * 名字
        // * 时辰
        // * 地址
        // * 照片
        // * 电子邮箱
        // * 手机号码
        // * 身份证号

        // 检查登录
        if (!userManager.isLoggedIn()) {
            // Without a login nothing is validated; the user is sent to log in instead.
            Navigator.showToast(this, R.string.xiuxing_login_request_tips);
            UserManager.startLogin(this);
            return;
        }

        // 检查名字
        String name = nameInput.getText().toString();
        if (StringUtils.isEmpty(name)) {
            Navigator.showToast(this, R.string.xiuxing_magic_indent_name_empty);
            return;
        }

        // 检查时辰
        String hour = hourInput.getText().toString();
        if (StringUtils.isEmpty(hour)) {
            Navigator.showToast(this, R.string.xiuxing_magic_indent_house_empty);
            return;
        }

        // 检查地址
        String address = addressView.getText().toString();
        if (StringUtils.isEmpty(address)) {
            Navigator.showToast(this, R.string.xiuxing_magic_indent_address_empty);
            return;
        }
        // An empty detail field only restores its hint and returns, with no toast.
        String addressHint = addressHintInput.getText().toString();
        if (StringUtils.isEmpty(addressHint)) {
            addressHintInput.setHint(R.string.xiuxing_magic_indent_address_hint);
            return;
        }
        // The region text and the typed detail are joined with no separator; for example "A B C"
        // plus "Room 1" gives "A B CRoom 1".
        address += addressHint;

        // 检查电子邮箱
        String email = emailInput.getText().toString();
        if (StringUtils.isEmpty(email)) {
            Navigator.showToast(this, R.string.xiuxing_magic_indent_email_empty);
            return;
        }
        if (!StringUtils.isEmail(email)) {
            Navigator.showToast(this, R.string.xiuxing_email_error);
            return;
        }

        // 检查手机号码
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            Navigator.showToast(this, R.string.xiuxing_magic_indent_phone_empty);
            return;
        }
        if (!NetworkUtil.isPhone(phone)) {
            Navigator.showToast(this, R.string.xiuxing_phone_number_error);
            return;
        }

        // 身份证号
        String card = cardInput.getText().toString();
        if (StringUtils.isEmpty(card)) {
            Navigator.showToast(this, R.string.xiuxing_magic_indent_card_empty);
            return;
        }
        // Only lengths 15 and 18 pass, so a 17-character entry gets the card-number error; the
        // characters themselves are not checked.
        if ((card.length() != 15) && (card.length() != 18)) {
            Navigator.showToast(this, R.string.xiuxing_card_number_error);
            return;
        }

        // 检查照片
        if (photos.size() > 0) {
            // Each submission creates a new zip_ file, and every photo path becomes one entry in
            // it.
            zipFile = ImageUtils.createFileInDir("zip_", "zip");
            File[] files = new File[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                files[i] = new File(photos.get(i).imagePath);
            }

            // A compression error is printed and shown to the user, and the request is not sent.
            try {
                ZipUtil.compress(zipFile.getAbsolutePath(), null, files);
            } catch (Exception e) {
                e.printStackTrace();
                Navigator.showToast(this, getString(R.string.xiuxing_magic_indent_submit_error));
                return;
            }
            ((AppContext) getApplication()).submitLawyerAuth(name, hour, address, email, phone, card, zipFile, submitCallback);
            // The progress dialog is dismissed by either submit callback through dismissProgress.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait), true);
        } else {
            // With no photos the form is not submitted.
            Navigator.showToast(this, R.string.xiuxing_magic_indent_photo_empty);
            return;
        }

    }

    /**
     * Nulling the field makes repeated calls harmless, since both submit callbacks call this
     * method.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Receives the outcome of submitLawyerAuth: onItemChanged is the failure path and
     * onItemSelected is the success path. Each returns early if the activity is finishing, so no
     * views or toasts are touched after it closes.
     */
    SelectionListener<BaseEntity> submitCallback = new SelectionListener<BaseEntity>() {

        @Override
        public void onItemChanged(int position) {
            if (isFinishing())
                return;
            dismissProgress();
            // The archive is needed only for the upload, so it is removed on failure as well as on
            // success.
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }
            Navigator.showToast(getActivity(), getString(R.string.xiuxing_magic_indent_submit_error));
        }

        @Override
        public void onItemSelected(BaseEntity selection) {
            if (isFinishing())
                return;
            Navigator.showToast(MagicIndentActivity.this, getString(R.string.xiuxing_magic_indent_submit_succes));
            dismissProgress();
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }
            // Swaps the form for the result view on this screen.
            formLayout.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);

            // MagicIndentGuideActivity reads this same preferences file and key to decide whether
            // to show its result view.
            SharedPreferences preferences = getActivity().getSharedPreferences("magic_indent_sp", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("magic_indent_result_sp", true).commit();
        }
    };

    /**
     * Builds the clickable agreement line by splitting the resource text on '#'. Text before the
     * first '#' stays plain, text between the first and last '#' becomes an underlined, coloured
     * link, and anything after the last '#' is dropped; for example "Read #terms# now" shows "Read
     * terms". The text must contain a '#', because indexOf returns -1 otherwise and substring
     * throws.
     */
    protected void setupSubmitHint() {
        if (submitHintView == null)
            return;

        CharSequence beginString;
        CharSequence linkString;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String string = getString(R.string.xiuxing_magic_indent_submit_hint);
        // 提示文字中以两个 # 包围的部分显示为可点击链接
        beginString = string.substring(0, string.indexOf("#"));
        linkString = string.substring(string.indexOf("#") + 1, string.lastIndexOf("#"));

        SpannableString spanString;

        spanString = new SpannableString(linkString);
        spanString.setSpan(new UnderlineSpan(), 0, linkString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Navigator.openAgreement(MagicIndentActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The default link style is applied first, and then only the colour is overridden.
                ds.setColor(getResources().getColor(R.color.xiuxing_post_praise));
            }
        }, 0, linkString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(beginString);
        builder.append(spanString);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        submitHintView.setMovementMethod(LinkMovementMethod.getInstance());
        submitHintView.setText(builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The chooser sees every result first so it can handle its own requests; the checks below
        // act only on this screen's codes.
        imagePicker.onActivityResult(requestCode, resultCode, intent);
        // Joins the non-null names with single spaces; for example country "A", no province and
        // city "C" gives "A C".
        if (requestCode == 102 && resultCode == RESULT_OK) {
            String country = intent.getStringExtra("country_name");
            String provice = intent.getStringExtra("provice_name");
            String city = intent.getStringExtra("city_name");
            StringBuilder builder = new StringBuilder();
            if (country != null)
                builder.append(country);
            if (provice != null) {
                if (builder.length() > 0)
                    builder.append(" ");
                builder.append(provice);
            }
            if (city != null) {
                if (builder.length() > 0)
                    builder.append(" ");
                builder.append(city);
            }
            addressView.setText(builder);
        }
        // The gallery returns the edited list as a new object, so the adapter is rebuilt around
        // it; notifyDataSetChanged alone would keep reading the old list.
        if (requestCode == 1122 && resultCode == 1123 && intent != null) {
            ArrayList<ImageItem> list = (ArrayList<ImageItem>) intent.getSerializableExtra("params_photo_list");
            if (list != null) {
                photos = list;
                adapter = new PhotoGridAdapter(this, photos);
                photoGrid.setAdapter(adapter);
            }
        }
        // Result 1124 is matched whatever the request code, and its photos are appended to the
        // current list instead of replacing it.
        if (resultCode == 1124 && intent != null) {
            ArrayList<ImageItem> list = (ArrayList<ImageItem>) intent.getSerializableExtra("params_photo_list");
            if (list != null && list.size() > 0) {
                photos.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xiuxing_magic_indent_submit_btn) {
            submit();
        } else if (v.getId() == R.id.xiuxing_magic_indent_address) {
            openAddressPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_magic_indent_activity);
        // The chooser is set not to keep the original and to use output quality 80; its results
        // come back through pickCallback.
        imagePicker = new ImageChooser(this);
        imagePicker.setKeepOriginal(false);
        imagePicker.setOutputQuality(80);
        imagePicker.setCallback(pickCallback);
        // initAdapter must come before bindViews, which attaches the adapter to the grid.
        initAdapter();
        bindViews();
    }

    /**
     * Adds the chosen image paths to photos and refreshes the grid; the adapter sees them because
     * it shares the list.
     */
    ImageChooser.Callback pickCallback = new ImageChooser.Callback() {

        @Override
        public void deliverImage(String path) {
            if (!StringUtils.isEmpty(path)) {
                photos.add(new ImageItem(path));
                adapter.notifyDataSetChanged();
            } else {
                Navigator.showToast(MagicIndentActivity.this, getString(R.string.xiuxing_pub_picture_error));
            }
        }

        @Override
        public void deliverImages(List<String> paths) {
            if (paths != null) {
                for (String path : paths) {
                    // Empty paths in a batch are skipped silently; only a null list shows the
                    // error toast.
                    if (!StringUtils.isEmpty(path)) {
                        photos.add(new ImageItem(path));
                    }
                }

                adapter.notifyDataSetChanged();
            } else {
                Navigator.showToast(MagicIndentActivity.this, getString(R.string.xiuxing_pub_picture_error));
            }
        }
    };

    /**
     * Shows each photo in list order, followed by one extra add cell.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ImageItem> items;

        public PhotoGridAdapter(Context context, List<ImageItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public ImageItem getImageItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // The +1 is the trailing add cell, so with no photos the grid shows only that cell.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getImageItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xiuxing_post_publish_gridview_item, null);

                iv = (ImageView) convertView.findViewById(R.id.xiuxing_post_publish_item_grid_image);

                // The ImageView is kept as the tag so that recycled views skip findViewById.
                convertView.setTag(iv);
            } else {
                iv = (ImageView) convertView.getTag();
            }

            // Visibility is reset on every bind because a recycled view may have been hidden while
            // it served as the add cell.
            iv.setVisibility(View.VISIBLE);
            if (position == items.size()) {
                iv.setImageResource(R.drawable.xiuxing_publish_chanyu_add_icon);

                // 已有 4 张照片时隐藏添加按钮
                if (position == 4) {
                    // The add cell is at position 4 only when exactly four photos are listed, and
                    // then it is hidden.
                    iv.setVisibility(View.GONE);
                }

            } else {
                ImageItem item = getImageItem(position);
                // Each bind decodes the file at full size with BitmapFactory.decodeFile.
                if (!StringUtils.isEmpty(item.imagePath))
                    iv.setImageBitmap(BitmapFactory.decodeFile(item.imagePath));
            }

            return convertView;
        }

    }

}
