/*
 * Shows a pull-to-refresh list of people, loaded and paged by the swipe-refresh base class, with
 * each row drawn by FriendListAdapter. Row images come from one BitmapManager. Its loading is
 * paused during fling scrolls and while the page is paused, and it resumes otherwise. When a close
 * event arrives, the list reloads from the first page.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.FriendListAdapter;
import oms.mmc.xiuxingzhe.bean.ManItem;
import oms.mmc.xiuxingzhe.bean.ManList;
import callback.CloseListener;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.util.BitmapManager;

public class FindPersonActivity extends BaseSwipeRefreshActivity<ManItem, ManList> implements CloseListener {
    private BitmapManager bitmapManager6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the field is already set for any adapter, scroll or
        // lifecycle call the base class makes.
        bitmapManager6 = getBitmapManager();
        bitmapManager6.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public MessageData<ManList> loadPage(int pageNumber, int flag, boolean es) {
        try {
            ManList manList = getAppContext().getManList(null);
            return new MessageData<>(manList);
        } catch (Exception e) {
            e.printStackTrace();
            return new MessageData<>(e);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Only the fling state pauses loading. Idle and touch-scroll both resume it, so images
        // keep loading during slow drags.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {// 快速滑动时暂停加载图片
            bitmapManager6.pause();
        } else {
            bitmapManager6.resume();
        }
    }

    @Override
    protected void onSetupTitleView(TextView tv) {
        tv.setText(getString(R.string.xiuxing_shequ_find_friend));
    }

    @Override
    protected void onSetupRightButton(Button titleBtn) {
        titleBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        bitmapManager6.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bitmapManager6.resume();
    }

    @Override
    public BaseAdapter createAdapter(List<ManItem> list) {
        return new FriendListAdapter(this, list, bitmapManager6);
    }

    @Override
    public void onClose() {
        loadFirstPage();
    }
}
