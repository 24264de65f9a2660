/*
 * Lists six topics, each a clickable row whose title and text come by index from two string
 * arrays, and opens the detail screen for the tapped row. onCreate inflates the layout, initViews
 * binds the views and click listeners, and then fillText fills them. This order matters because
 * fillText uses the fields initViews sets. onClick maps each row id to a 1-based "position" extra,
 * which KnowChanShowActivity uses to pick the title and text file.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class KnowChanActivity extends BaseXXZMMCActivity implements View.OnClickListener {
    /**
     * Reassigned on every click; it holds only the most recent intent.
     */
    Intent intent;
    private View item1,item2,item3,item4,item5,item6;
    private TextView title1,title2,title3,title4,title5,title6,content1,content2,content3,content4,content5,content6;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. All six
     * rows send clicks to this activity's onClick.
     */
    public void initViews() {
        this.item1 = findViewById(R.id.xiuxing_know_item_1);
        this.item2 = findViewById(R.id.xiuxing_know_item_2);
        this.item3 = findViewById(R.id.xiuxing_know_item_3);
        this.item4 = findViewById(R.id.xiuxing_know_item_4);
        this.item5 = findViewById(R.id.xiuxing_know_item_5);
        this.item6 = findViewById(R.id.xiuxing_know_item_6);
        this.title1 = (TextView)findViewById(R.id.xiuxing_know_title_1);
        this.title2 = (TextView)findViewById(R.id.xiuxing_know_title_2);
        this.title3 = (TextView)findViewById(R.id.xiuxing_know_title_3);
        this.title4 = (TextView)findViewById(R.id.xiuxing_know_title_4);
        this.title5 = (TextView)findViewById(R.id.xiuxing_know_title_5);
        this.title6 = (TextView)findViewById(R.id.xiuxing_know_title_6);
        this.content1 = (TextView)findViewById(R.id.xiuxing_know_content_1);
        this.content2 = (TextView)findViewById(R.id.xiuxing_know_content_2);
        this.content3 = (TextView)findViewById(R.id.xiuxing_know_content_3);
        this.content4 = (TextView)findViewById(R.id.xiuxing_know_content_4);
        this.content5 = (TextView)findViewById(R.id.xiuxing_know_content_5);
        this.content6 = (TextView)findViewById(R.id.xiuxing_know_content_6);
        this.item1.setOnClickListener(this);
        this.item2.setOnClickListener(this);
        this.item3.setOnClickListener(this);
        this.item4.setOnClickListener(this);
        this.item5.setOnClickListener(this);
        this.item6.setOnClickListener(this);
    }

    @Override
    protected void onSetupTitleView(TextView titleView) {
        super.onSetupTitleView(titleView);
        titleView.setText(getString(R.string.xiuxing_know_chan));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_knowchan_activity);
        initViews();
        fillText();
    }

    /**
     * Both arrays need at least six entries, or indexing throws ArrayIndexOutOfBoundsException.
     * Index i fills row i + 1; for example, titles[0] and tips[0] go to row 1.
     */
    public void fillText() {
        Resources res = this.getResources();
        String[] titles = res.getStringArray(R.array.xiuxing_liaojiechan_title);
        String[] tips = res.getStringArray(R.array.xiuxing_liaojiechan_tip);
        this.title1.setText(titles[0]);
        this.title2.setText(titles[1]);
        this.title3.setText(titles[2]);
        this.title4.setText(titles[3]);
        this.title5.setText(titles[4]);
        this.title6.setText(titles[5]);
        this.content1.setText(tips[0]);
        this.content2.setText(tips[1]);
        this.content3.setText(tips[2]);
        this.content4.setText(tips[3]);
        this.content5.setText(tips[4]);
        this.content6.setText(tips[5]);
    }

    @Override
    protected void onSetupRightButton(Button btn) {
        // INVISIBLE hides the button but keeps its space in the top bar.
        btn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.xiuxing_know_item_1) {
            intent = new Intent(KnowChanActivity.this, KnowChanShowActivity.class);
            intent.putExtra("position", 1);
            startActivity(intent);
        } else if (id == R.id.xiuxing_know_item_2) {
            intent = new Intent(KnowChanActivity.this, KnowChanShowActivity.class);
            intent.putExtra("position", 2);
            startActivity(intent);
        } else if (id == R.id.xiuxing_know_item_3) {
            intent = new Intent(KnowChanActivity.this, KnowChanShowActivity.class);
            intent.putExtra("position", 3);
            startActivity(intent);
        } else if (id == R.id.xiuxing_know_item_4) {
            intent = new Intent(KnowChanActivity.this, KnowChanShowActivity.class);
            intent.putExtra("position", 4);
            startActivity(intent);
        } else if (id == R.id.xiuxing_know_item_5) {
            intent = new Intent(KnowChanActivity.this, KnowChanShowActivity.class);
            intent.putExtra("position", 5);
            startActivity(intent);
        } else if (id == R.id.xiuxing_know_item_6) {
            intent = new Intent(KnowChanActivity.this, KnowChanShowActivity.class);
            intent.putExtra("position", 6);
            startActivity(intent);
        }
    }
}
