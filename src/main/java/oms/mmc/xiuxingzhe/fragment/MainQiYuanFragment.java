/*
 * Builds a home screen from one JSON object whose keys feed separate sections: the more-activity
 * link, the cycle banner, a four-column scene grid, news, the activity list, a temporary banner
 * and order notices. loadData reuses the string held by SearchCacheUtils unless it has expired or
 * is empty; otherwise loadMainData fetches it, stores it and parses it. parseData hands each key
 * to its view and hides the loader. Any failure switches the loading view to its restart state,
 * whose button always refetches from the network. EventBus messages show or hide the new-user gift
 * layout, which is shown only to logged-out users.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.ResponseHeaders;
import com.mmc.base.http.error.HttpError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.QiuyuanIllustrationActivity;
import oms.mmc.xiuxingzhe.adapter.SceneAdapter;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.QiuYuanMainBannerData;
import oms.mmc.xiuxingzhe.bean.ScenceData;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.BitmapScaleUtil;
import oms.mmc.xiuxingzhe.util.SearchCacheUtils;
import oms.mmc.xiuxingzhe.view.FoLiView;
import oms.mmc.xiuxingzhe.view.LoadingDataView;
import oms.mmc.xiuxingzhe.view.NoticeInformationView;
import oms.mmc.xiuxingzhe.view.RecommendedActivityList;
import oms.mmc.xiuxingzhe.view.TouTiaoView;
import oms.mmc.xiuxingzhe.view.circleview.ImageCycleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MainQiYuanFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated; until then onMessageEvent drops events.
     */
    private View rootView;
    ImageCycleView cycleBanner;
    private View sceneContainer;
    private RecyclerView sceneRecycler;
    private SceneAdapter sceneAdapter;
    private TextView moreActivityText;
    private LoadingDataView loadingView;
    private NoticeInformationView noticeView;
    private TouTiaoView newsView;
    private RecommendedActivityList activityList;
    private FoLiView foliView;
    private LinearLayout containerLayout;
    private GifImageView bannerGif;

    private String paramOne;
    private String paramTwo;
    /**
     * Replaced on each bindScenes call and kept across view recreation, so initViews hands the
     * previous list to a new adapter; it is null before the first parse.
     */
    private List<ScenceData> sceneList;

    private MainActivity mainActivity;

    private View serviceIntroView;


    public MainQiYuanFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive before the view
        // exists, which onMessageEvent checks for.
        EventBus.getDefault().register(this);
        // The cast means the host must be a MainActivity; any other activity throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();

        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_qi_yuan, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RequestManager.cancelRequest(getActivity(), "QIUYUAN_MAIN_DATA_TAG");
        RequestManager.cancelRequest(getActivity(), RequestManager.baseUrl + "v1/home/getOrder");// 取消通知请求
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Delivered on the main thread, so the handlers change views directly. OPEN_LIBAO_LAYOUT shows
     * the gift layout, CLOSE_LIBAO_LAYOUT and USER_LOGIN both hide it, and any other message is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (rootView == null) {
            return;
        }
        if (messageEvent.getMessage().equals("OPEN_LIBAO_LAYOUT")) {
            showLibaoLayout();
        } else if (messageEvent.getMessage().equals("CLOSE_LIBAO_LAYOUT")
                || messageEvent.getMessage().equals("USER_LOGIN")) {
            hideLibaoLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is stored first so events can reach the view. setRetryListener must run before
        // loadData, because loadData can end in showLoadError, which shows the restart button.
        rootView = view;
        initViews(view);
        setRetryListener();
        loadData();
    }

    /**
     * Tints the touched view translucent black on press and clears it on release or cancel. It
     * always returns false, so the view's own click handling still gets the events.
     */
    public View.OnTouchListener touchHighlightListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(0x40000000);
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(Color.TRANSPARENT);
                return false;
            }

            return false;
        }
    };

    private void initViews(View contentView) {
        cycleBanner = contentView.findViewById(R.id.xiuxing_qiyuan_lunbo);
        moreActivityText = contentView.findViewById(R.id.xiuxing_qiuyuan_main_more_activity);
        moreActivityText.setOnTouchListener(touchHighlightListener);
        sceneContainer = contentView.findViewById(R.id.cesuan_content_parent); // 场景资源
        sceneRecycler = contentView.findViewById(R.id.cesuan_content);
        loadingView = contentView.findViewById(R.id.xiuxing_qiuyuan_main_loadingdataview);
        noticeView = contentView.findViewById(R.id.xiuxing_qiuyuan_main_noticeInformationview);
        // Four columns with scrolling off in both directions, so the grid never scrolls itself and
        // adjustSceneHeight must give the RecyclerView its full height.
        GridLayoutManager sceneManger = new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        //增加适配器
        sceneRecycler.setLayoutManager(sceneManger);
        sceneAdapter = new SceneAdapter(getActivity(), sceneRecycler);
        sceneAdapter.setItems(sceneList);
        sceneRecycler.setAdapter(sceneAdapter);

        newsView = contentView.findViewById(R.id.xiuxing_qiuyuan_main_toutiaoview);
        foliView = contentView.findViewById(R.id.xiuxing_qiuyuan_main_foliview);
        activityList = contentView.findViewById(R.id.xiuxing_qiuyuan_main_recommendedactivitylist);
        activityList.setBg(containerLayout);
        bannerGif = contentView.findViewById(R.id.xiuxing_qiuyuan_banner);

        serviceIntroView = contentView.findViewById(R.id.xiuxing_qiuyuan_miantab_icon_service_introduction);
        serviceIntroView.setOnClickListener(this);
    }

    /**
     * Does nothing when either dimension is 0. Otherwise BitmapScaleUtil turns width and height
     * into a display height, and bannerGif gets full-width LinearLayout params of that height,
     * matching a LinearLayout parent.
     */
    private void resizeBanner(View v, int w, int h) {
        if (w == 0 || h == 0) {
            return;
        }
        int heightScale = BitmapScaleUtil.getScaledHeight(AppContext.getInstance(), w, h, 0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightScale);
        bannerGif.setLayoutParams(param);
    }

    /**
     * Expects a JSON array of QiuYuanMainBannerData and uses only its first entry. An empty string
     * or empty array hides the banner, while a first entry with no image returns and leaves
     * visibility as it was. On success the banner is shown, sized to the drawable and set to open
     * the entry's link; returning false lets Glide still put the image into bannerGif. On failure
     * a bundled drawable is sized and set by hand, and returning true stops Glide from handling
     * the failure on the target itself.
     */
    private void showTempBanner(String temp_banner) {
        if (TextUtils.isEmpty(temp_banner)) {
            bannerGif.setVisibility(View.GONE);
            return;
        }
        Gson gson = new Gson();
        List<QiuYuanMainBannerData> result = gson.fromJson(temp_banner, new TypeToken<List<QiuYuanMainBannerData>>() {
        }.getType());

        if (result != null && result.size() != 0) {
            QiuYuanMainBannerData banner = result.get(0);
            String image_url = banner.getImage();
            if (TextUtils.isEmpty(image_url)) {
                return;
            }
            Glide.with(this).load(image_url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    bannerGif.setVisibility(View.VISIBLE);
                    int w = resource.getIntrinsicWidth();
                    int h = resource.getIntrinsicHeight();
                    resizeBanner(bannerGif, w, h);
                    bannerGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QiYuanActivity.start(getActivity(), banner.get_link());
                        }
                    });
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    bannerGif.setVisibility(View.VISIBLE);
                    Drawable drawable = AppContext.getInstance().getResources().getDrawable(R.drawable.xiuxing_icon_londing_big);
                    int w = drawable.getIntrinsicWidth();
                    int h = drawable.getIntrinsicHeight();
                    resizeBanner(bannerGif, w, h);
                    bannerGif.setImageDrawable(drawable);
                    return true;
                }
            }).into(bannerGif);
        } else {
            bannerGif.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        loadingView.showLoading();

        // Cached data is used only when it is unexpired and non-empty. For example, a fresh but
        // empty entry goes to loadMainData, not to parseData, which would report a load error.
        if (SearchCacheUtils.isSearchExpired(getActivity())) {
            loadMainData(); // 请求最新数据
            return;
        }

        String sessionData = SearchCacheUtils.getSearchSessionId(getActivity()); // 获取缓存数据
        if (TextUtils.isEmpty(sessionData)) {
            loadMainData();
            return;
        }
        parseData(sessionData);
    }

    /**
     * optString returns an empty string for a missing key, so a section receives "" rather than
     * null when the server omits it. The loader hides only after every section has its data; a
     * non-JSON string leaves the restart view showing instead.
     */
    private void parseData(String sessionData) {

        if (TextUtils.isEmpty(sessionData)) {
            showLoadError(); // 设置重试
            return;
        }
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(sessionData);
        } catch (JSONException e) {
            e.printStackTrace();
            showLoadError();
            return;
        }
        bindMoreActivity(jsonData.optString("_more_activity")); // 更多
        cycleBanner.setData(jsonData.optString("banner")); // banner
        bindScenes(jsonData.optString("scence"));
        newsView.setData(jsonData.optString("news"), jsonData.optString("_more_news"));
        activityList.setData(jsonData.optString("activity"));
        showTempBanner(jsonData.optString("temp_banner"));
        // Notices are requested whether the data came from the cache or the network.
        noticeView.requestNotices(RequestManager.OrderNoticeMode.UP);
        hideLoading();
    }

    /**
     * A response is valid only when status is 1. A missing status defaults to 0 and counts as an
     * error, as do HTTP errors and malformed JSON. The data string is stored through
     * SearchCacheUtils before it is parsed.
     */
    private void loadMainData() {
        loadingView.showLoading();
        RequestManager.getHomeDetail(getActivity(), new HttpCallback<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onHeaders(ResponseHeaders headers) {

            }

            @Override
            public void onError(HttpError exception) {
                showLoadError(); // 设置重试
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int status = obj.optInt("status", 0);
                    if (status != 1) {
                        showLoadError();
                        return;
                    }

                    String data = obj.optString("data");
                    SearchCacheUtils.saveSearchKeyword(getActivity(), data);
                    parseData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError(); // 设置重试
                }
            }
        });
    }

    /**
     * Rounds the item count up to whole rows of four, then multiplies by the fixed 95dp item
     * height. Example: 10 items give 10 / 4 = 2 with remainder 2, so 3 rows and a height of 3 ×
     * 95dp in pixels; with 0dp spacing the extra terms add nothing. Only non-empty lists reach
     * this method, so there is at least one row.
     */
    private void adjustSceneHeight() {
        int count4 = sceneAdapter.getItemCount() / 4; // 4列 ， 根据数量并且按照4列进行排列，剩余的行单独一行
        if (sceneAdapter.getItemCount() % 4 > 0) {
            count4++;
        }
        int itemHeight = AppUtils.dipToPx(getActivity(), 95);// item固定的高度95，按照间距算出
        int itemSpace = AppUtils.dipToPx(getActivity(), 0); // 目前没有间距，ITEM没有间距
        int sceneHeight = (itemHeight + itemSpace) * count4 + itemSpace * 2; // 算出总的高度
        RelativeLayout.LayoutParams sceneParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sceneHeight);
        sceneRecycler.setLayoutParams(sceneParam);
    }

    /**
     * The URL is captured per parse, so each new load replaces the listener and its target; every
     * click is also logged as an analytics event.
     */
    private void bindMoreActivity(final String more_url) {
        moreActivityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "qiuyuan_tuijian", "查看更多");
                QiYuanActivity.start(getActivity(), more_url);
            }
        });
    }

    private void showLoadError() {
        loadingView.showRestart();
    }

    /**
     * A null result from Gson, as for an empty string, becomes an empty list. An empty list hides
     * both the recycler and its container and returns before the adapter or the height is touched.
     */
    private void bindScenes(String scence) {
        Gson gson = new Gson();
        sceneList = gson.fromJson(scence, new TypeToken<List<ScenceData>>() {
        }.getType());

        if (sceneList == null) {
            sceneList = new ArrayList<ScenceData>();
        }

        if (sceneList.size() == 0) {
            sceneRecycler.setVisibility(View.GONE);
            sceneContainer.setVisibility(View.GONE);
            return;
        }
        sceneAdapter.setItems(sceneList);
        adjustSceneHeight();
    }

    private void hideLoading() {
        loadingView.hide();
    }

    /**
     * Retry always goes to the network, never to the cache.
     */
    private void setRetryListener() {
        loadingView.setRestartListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMainData();
            }
        });
    }

    /**
     * The bottom bar is shown only when the host's current tab is 0; on other tabs it is left as
     * it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null && mainActivity.getCurrentTab() == 0) {
            mainActivity.showBottomBar();
        }
    }

    /**
     * Logged-in users never see the gift layout. Otherwise the shadow and the layout become
     * visible, and the button opens a fixed web page in QiYuanActivity; hideLibaoLayout hides the
     * same two views.
     */
    private void showLibaoLayout() {
        if (UserManager.getInstance().isLoggedIn()) {
            return;
        }
        rootView.findViewById(R.id.xiuxing_shouye_libao_layout_shadow).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.xiuxing_shouye_libao_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.xiuxing_btn_goto_libao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QiYuanActivity.start(getContext(), "https://m.wishes.example/fubu", false, "新客福袋", true, true);
            }
        });
    }

    private void hideLibaoLayout() {
        rootView.findViewById(R.id.xiuxing_shouye_libao_layout_shadow).setVisibility(View.GONE);
        rootView.findViewById(R.id.xiuxing_shouye_libao_layout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the service-introduction view sends clicks here; any other view is ignored.
        if (v == serviceIntroView) {
            startActivity(new Intent(getActivity(), QiuyuanIllustrationActivity.class));
        }
    }
}
