/*
 * Shows five book categories as tabs and keeps a local book table in step with the server. Setup
 * builds the tabs, then requests categories 1 to 5 from the server. Every reply goes through one
 * callback, which parses the books and inserts or updates rows through BookDao. A
 * shared-preference flag picks between a first full sync and later gentler syncs. Tab switches are
 * reported to analytics by tab index.
 */
package oms.mmc.xiuxingzhe;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.BookVo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.database.BookDao;
import oms.mmc.xiuxingzhe.fragment.BookListFragment;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;
import oms.mmc.xiuxingzhe.util.JsonUtils;

/**
 * 功能描述：佛经
 */
public class FoJingActivity extends BaseXXZMMCActivity {
    private FragmentTabHost tabHost;
    private String[] tabNames;
    private BookDao bookDao;
    private SharedPreferences prefs;
    private List<BookVo> bookList = null;
    private int[] tabBackgrounds = new int[]{R.drawable.xiuxing_songke_left_btn, R.drawable.xiuxing_songke_center_btn, R.drawable.xiuxing_songke_center_btn, R.drawable.xiuxing_songke_right_btn};


    /**
     * TabHost添加Tab页
     */
    private void addTab(FragmentTabHost tabHost, Class<?> clazz, String tag, String text, Integer background, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        //创建View视图
        View view = LayoutInflater.from(this).inflate(R.layout.xiuxing_tabhost_widget_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.xiuxing_tabhost_widget_text);
        view.setBackgroundResource(background);
        tv.setText(text);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(view), clazz, bundle);
    }


    /**
     * Needs setupTabs to have run first, because the tab-change listener is set on tabHost here.
     * The five requests share one callback, so the five replies are processed one by one as each
     * arrives. With no network, nothing is fetched and the table keeps whatever it already held.
     */
    public void initData() {
        bookDao = BookDao.getInstance(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (ApiService.isNetworkConnected(getActivity())) {
            ApiService.getFojing("1", responseCallback);
            ApiService.getFojing("2", responseCallback);
            ApiService.getFojing("3", responseCallback);
            ApiService.getFojing("4", responseCallback);
            ApiService.getFojing("5", responseCallback);
        } else {
            Navigator.showToast(getActivity(), R.string.not_net);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                // Tab indexes 0 to 4 map to five fixed analytics labels. Any other index sends no
                // event.
                if (tabHost.getCurrentTab() == 0) {
                    MobclickAgent.onEvent(getActivity(), "bookstore", "佛经");
                } else if (tabHost.getCurrentTab() == 1) {
                    MobclickAgent.onEvent(getActivity(), "bookstore", "研究");
                } else if (tabHost.getCurrentTab() == 2) {
                    MobclickAgent.onEvent(getActivity(), "bookstore", "译文");
                } else if (tabHost.getCurrentTab() == 3) {
                    MobclickAgent.onEvent(getActivity(), "bookstore", "咒语");
                } else if (tabHost.getCurrentTab() == 4) {
                    MobclickAgent.onEvent(getActivity(), "bookstore", "善书");
                }
            }
        });
    }

    /**
     * Handles each category reply. An empty parse result stops before any database work. Status 0
     * shows a list error, and any status other than 0 or 1 is ignored. Because the flag is written
     * at the end of the first-sync branch, the first reply handled takes that branch and every
     * later reply takes the other one.
     */
    public ResultCallback<BaseData> responseCallback = new ResultCallback<BaseData>() {

        @Override
        public void onResult(BaseData result) { // 佛经的回调
            if (result.getStatus() == 1) {
                bookList = JsonUtils.parseBooks(result.getContent());
                if (bookList.isEmpty()) return;
                // Once the first sync has happened, existing rows are changed only when their
                // stored url is null. New books are still inserted.
                if (prefs.getBoolean("book_sharedpref", false)) {
                    Cursor cursor;
                    List<ContentValues> bookValuesList = new ArrayList<ContentValues>();
                    for (int i = 0; i < bookList.size(); i++) {
                        BookVo bookVo = bookList.get(i);
                        String bookName = bookVo.getName();
                        int type = bookVo.getType();
                        cursor = bookDao.queryBook(bookName, type);
                        if (cursor != null) {
                            // New rows start with isdown set to 0. They are gathered and inserted
                            // in one batch after the loop, not one at a time.
                            if (cursor.getCount() == 0) {  //网络状态下的book不存在与数据库中，insert  到数据库中
                                ContentValues values = new ContentValues();
                                values.put("name", bookName);
                                values.put("type", type);
                                values.put("isdown", 0);
                                values.put("url", bookVo.getUrl());
                                values.put("path", bookVo.getPath());
                                bookValuesList.add(values);
                            } else if (cursor.getCount() > 0) {
                                //当网络状态下的book存在于数据库中，进行url是否存在的判，
                                if (cursor.moveToFirst()) {
                                    // Column 3 of the row from queryBook is read as the stored
                                    // url, and only a null value triggers the update.
                                    String str = cursor.getString(3);
                                    if (str == null) { //数据库中的url为空的时候，进行更新操作
                                        ContentValues values = new ContentValues();
                                        values.put("url", bookVo.getUrl());
                                        // The update matches by book name only, though the lookup
                                        // also used the type.
                                        bookDao.updateBook(values, bookVo.getName());
                                    }
                                }
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Runs even when nothing was queued, passing an empty list.
                    bookDao.insertBooks(bookValuesList);
                } else {
                    // First sync: books not in the table are inserted, and books already there
                    // have their url and type overwritten from the server.
                    Cursor cursor = null;
                    String bName;
                    List<ContentValues> bookList2 = new ArrayList<ContentValues>();
                    for (int i = 0; i < bookList.size(); i++) {
                        BookVo b = bookList.get(i);
                        String bookName = b.getName();
                        int type = b.getType();
                        cursor = bookDao.queryBook(bookName, type);
                        if (cursor != null) {
                            if (cursor.getCount() == 0) {
                                ContentValues values = new ContentValues();
                                values.put("name", bookName);
                                values.put("type", type);
                                values.put("isdown", 0);
                                values.put("path", b.getPath());
                                values.put("url", b.getUrl());
                                bookList2.add(values);
                            } else if (cursor.moveToFirst()) {
                                // Column 1 of the stored row is used as the name key for the
                                // update.
                                bName = cursor.getString(1);
                                //book已存在于数据库中，更新url和type
                                ContentValues values = new ContentValues();
                                values.put("url", b.getUrl());
                                values.put("type", b.getType());
                                bookDao.updateBook(values, bName);
                            }
                            cursor.close();
                            cursor = null;
                        }
                    }
                    bookDao.insertBooks(bookList2);
                    // commit() writes the flag at once, so the next reply that comes in already
                    // sees it as set.
                    prefs.edit().putBoolean("book_sharedpref", true).commit();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (result.getStatus() == 0) {
                Navigator.showToast(getActivity(), R.string.net_list_error);
            }
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setShowTopBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_fojing_fragment);
        this.setupTabs();
        initData();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Tab positions passed to the fragments are 1 to 5, not the 0-based tab indexes that the
     * tab-change listener checks. Reading tabNames[4] needs the string array to hold at least five
     * names.
     */
    public void setupTabs() {
        tabNames = getResources().getStringArray(R.array.xiuxing_more_fojing_array);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        addTab(tabHost, BookListFragment.class, tabNames[0], tabNames[0], new Integer(R.drawable.xiuxing_tabhost_widget_left), 1);
        addTab(tabHost, BookListFragment.class, tabNames[1], tabNames[1], new Integer(R.drawable.xiuxing_tabhost_widget_center), 2);
        addTab(tabHost, BookListFragment.class, tabNames[2], tabNames[2], new Integer(R.drawable.xiuxing_tabhost_widget_center), 3);
        addTab(tabHost, BookListFragment.class, tabNames[3], tabNames[3], new Integer(R.drawable.xiuxing_tabhost_widget_center), 4);
        addTab(tabHost, BookListFragment.class, tabNames[4], tabNames[4], new Integer(R.drawable.xiuxing_tabhost_widget_right), 5);
    }


}
