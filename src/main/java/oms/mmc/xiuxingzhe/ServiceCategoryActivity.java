/*
 * Shows the details of one scene, whose id comes from the "SCENCE_ID" intent extra; the activity
 * closes at once if the extra is missing. loadData shows the loading view and requests the scene
 * detail through RequestManager. When the reply has status 1, the title is set, the cover image is
 * loaded, and the "config" JSON array is parsed into ScenceDetailData items, each shown as a view
 * in the container. An error or any other status switches the loading view to its restart state,
 * and clicking it calls loadData again. Requests under the scene detail tag are cancelled in
 * onDestroy.
 */
package oms.mmc.xiuxingzhe;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mmc.base.http.error.RequestError;
import com.mmc.base.http.HttpResponse;
import com.mmc.base.http.RequestCallback;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.util.ImageLoader;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.ScenceDetailData;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.BitmapScaleUtil;
import oms.mmc.xiuxingzhe.view.LoadingDataView;
import oms.mmc.xiuxingzhe.view.ScenceDetailItemView;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCategoryActivity extends BaseXXZMMCActivity {

    private LinearLayout container;
    private LoadingDataView loadingView;
    private String sceneId;
    private ImageView coverView;
    private TextView titleView;
    /**
     * Set anew by each parseDetails call; it can be null when Gson gets an empty or null config
     * string.
     */
    private List<ScenceDetailData> details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_category);

        //初始化视图
        sceneId = getIntent().getStringExtra("SCENCE_ID");
        // The return keeps initViews and loadData from running with no id.
        if (sceneId == null) {
            finish();
            return;
        }
        initViews();
        //加载数据
        loadData();
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.xiuxing_main_qiuyuan_servicecategory_layout);
        loadingView = (LoadingDataView) findViewById(R.id.xiuxing_qiuyuan_main_loadingdataview);
        coverView = (ImageView) findViewById(R.id.xiuxing_main_qiuyuan_servicecategory_pic);
        titleView = (TextView) findViewById(R.id.xiuxing_qiuyuan_changjing_title);
        setRetryListener();
    }

    private void loadData(){
        //显示loading页
        loadingView.showLoading();
        RequestManager.getScenceDetail(getActivity(), sceneId, new RequestCallback<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(RequestError error) {
                showLoadError();
            }

            @Override
            public void onComplete(HttpResponse response) {

            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    // A reply with no "status" counts as 0 and so as a failure, like any value
                    // other than 1.
                    int status = jObj.optInt("status", 0);
                    if (status != 1) {
                        //加载失败
                        showLoadError();
                    } else {
                        JSONObject dataObj = jObj.optJSONObject("data");
                        titleView.setText(dataObj.optString("name"));
                        loadCover(dataObj.optString("image"));
                        // optString returns "" when "config" is missing, and Gson returns null for
                        // that, so parseDetails stops at its null check and no item views are
                        // added.
                        parseDetails(dataObj.optString("config"));
                        showContent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }
        });
    }

    private void loadCover(String imgUrl) {
        // With no image URL the cover keeps the size and content set in the layout.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        ImageLoader.getInstance().loadImage(this, imgUrl, new ImageLoader.ImageLoadListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // New params replace the layout's, so the cover's height follows
                // BitmapScaleUtil.getScaledHeight for this bitmap while the width fills the parent.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        BitmapScaleUtil.getScaledHeight(ServiceCategoryActivity.this, bitmap, 0));
                coverView.setLayoutParams(params);
                coverView.setImageBitmap(bitmap);
            }
        });
    }

    private void showLoadError(){
        loadingView.showRestart();
    }

    private void showContent(){
        loadingView.hide();
    }

    private void setRetryListener(){
        loadingView.setRestartListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void addDetailViews(){
        for (ScenceDetailData data : details) {
            ScenceDetailItemView v = new ScenceDetailItemView(this);
            v.setData(data);
            v.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 10dp of top margin is converted to pixels for this device, so the items are spaced
            // apart.
            params.setMargins(0,AppUtils.dip2px(this,10.0F),0,0);
            // Each item is inserted before the container's last child, which keeps that child at
            // the bottom and keeps the list order. For example, with children [A, B] the first
            // item goes in at index 1 giving [A, X1, B], then the second at index 2 giving [A, X1,
            // X2, B].
            container.addView(v,container.getChildCount()-1,params);
        }
    }

    public void parseDetails(String config) {
        Gson gson = new Gson();
        details = gson.fromJson(config, new TypeToken<List<ScenceDetailData>>() {
        }.getType());
        if (details == null || details.size() == 0) {
            return;
        }
        for (ScenceDetailData data : details) {
            // Every item has initData called before any view is built from it.
            data.initData();
        }
        addDetailViews();
    }

    @Override
    protected void onSetupTopBar(MMCTopBarView topbar) {
        super.onSetupTopBar(topbar);
        // The top bar is hidden; the layout shows its own title in titleView.
        topbar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.cancelRequestByTag(getActivity(), "QIUYUAN_SCENCE_DETAIL_TAG");
    }
}
