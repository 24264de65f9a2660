/*
 * Shows one topic chosen by the "position" extra. The title comes from the same string array the
 * list screen uses, and the body is read from a text file that Loading copies into private storage
 * under books. The right button shares a screenshot with a message built from the current title.
 * loadContent needs titles, the content view and the titleView stored in onSetupTitleView.
 */
package oms.mmc.xiuxingzhe;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.util.BitmapUtils;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.ShareUtil;

public class KnowChanShowActivity extends BaseXXZMMCActivity {
    private String[] titles;
    private int position = 1;
    private TextView titleView;
    private TextView contentView;

    public void initViews() {
        this.contentView = (TextView) this.findViewById(R.id.xiuxing_knowchan_show_content);
    }

    @Override
    protected void onSetupTitleView(TextView titleView) {
        super.onSetupTitleView(titleView);
        this.titleView = titleView;
        titleView.setText(getString(R.string.xiuxing_know_chan));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titles = getResources().getStringArray(R.array.xiuxing_liaojiechan_title);
        setContentView(R.layout.xiuxing_knowchan_show_activity);
        // Defaults to 1 when the extra is missing; titles[position - 1] then needs position
        // between 1 and the array length.
        position = this.getIntent().getIntExtra("position", 1);
        initViews();
        loadContent();
    }

    public void loadContent() {
        titleView.setText(titles[position - 1]);
        // Zero-pads to two digits: position 4 gives "04.txt", position 12 gives "12.txt". This
        // matches the names Loading.copyBooks writes for category 2.
        String p = position < 10 ? "0"+position : String.valueOf(position);
        String fileName = String.format("%1$s.txt", p);
        File fdir = getFileStreamPath("books");
        File file = new File(fdir, "1" + "/" + Constants.categoryNames[2] + "/" + fileName);
        try {
            String content = BitmapUtils.readFileToString(file);
            contentView.setText(content);
        } catch (IOException e) {
            Logger.error("IOexception");
        }
    }

    @Override
    protected void onSetupRightButton(Button b) {
        b.setWidth(40);
        b.setHeight(40);
        b.setBackgroundResource(R.drawable.xiuxing_share_btn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareContent();
            }
        });
    }

    public void shareContent() {
        String share = getString(R.string.xiuxing_share_knowchan);
        // Fills the share template with the title of the topic being shown.
        share = String.format(share, titles[position - 1]);
        Bitmap bitmap = ShareUtil.takeScreenshot(this.getActivity());
        ShareUtil.share(this.getActivity(), bitmap, share);
    }
}
