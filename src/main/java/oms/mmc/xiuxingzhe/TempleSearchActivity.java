/*
 * Runs a temple search screen: a keyword box and a row of cached suggestion tags sit above a
 * TempleListFragment that shows results. onCreate builds the layout, then initViews wires the
 * keyboard search action, attaches the fragment and fills the tags, in that order. The keyboard
 * action, the search button and "search" tags all go through performSearch. performSearch hides
 * the tags and hands the keyword to the fragment, so the fragment must already be attached when it
 * runs.
 */
package oms.mmc.xiuxingzhe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.SearchDisplayItem;
import oms.mmc.xiuxingzhe.fragment.TempleListFragment;
import oms.mmc.xiuxingzhe.util.SearchCacheUtils;

/**
 * The fragment field is set in initFragment and read by every search, so no search may run before
 * initFragment.
 */
public class TempleSearchActivity extends FragmentActivity implements View.OnClickListener {
    private TempleListFragment templeListFragment;
    private TagFlowLayout tagFlowLayout;
    private EditText keywordEditText;

    private void initViews() {
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.xiuxing_temple_tab_search_flowlayout);
        keywordEditText = (EditText) findViewById(R.id.xiuxing_temple_tab_search_keyword);
        // Only the keyboard's search action hides the soft keyboard and searches, but the listener
        // returns true for every action id, so no editor action falls through to default handling.
        keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(keywordEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    performSearch(keywordEditText.getText().toString());
                }
                return true;
            }
        });
        initFragment();
        initSearchTags();
    }

    /**
     * Blank keywords are dropped here, so pressing search on an empty box does nothing and the
     * tags stay visible.
     */
    private void performSearch(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;
        // The box is filled only when it is empty. A tag titled "temple" clicked with an empty box
        // shows "temple", but with "abc" typed the box keeps "abc" while the search still uses
        // "temple".
        if (TextUtils.isEmpty(keywordEditText.getText().toString())) {
            keywordEditText.setText(keyword);
        }
        // The tags stay hidden after the first search; nothing in this class shows them again.
        tagFlowLayout.setVisibility(View.GONE);
        templeListFragment.setSearchKeyword(keyword);
    }

    private void initSearchTags() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // An empty cached list leaves the flow layout without an adapter or click listener.
        final List<SearchDisplayItem> list = SearchCacheUtils.getSearchDisplayItems(this, false);
        if (list.isEmpty())
            return;
        tagFlowLayout.setAdapter(new TagAdapter<SearchDisplayItem>(list) {
            @Override
            public View getView(FlowLayout parent, int position, SearchDisplayItem displayItem) {
                // Inflating against tagFlowLayout with attach set to false gives each tag the
                // parent's layout params without adding it twice, since the adapter returns the
                // view for the layout to add.
                final TextView view = (TextView) inflater.inflate(R.layout.xiuxing_qiuyuan_searchdisplayitem_view, tagFlowLayout, false);
                view.setText(displayItem.getTitle());
                return view;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The position indexes the same list the adapter was built from, so tag order and
                // list order match.
                final SearchDisplayItem item = list.get(position);
                // Operation 2 opens the tag's jump URL in QiYuanActivity, operation 1 searches the
                // tag title, and any other value ignores the click, which is still consumed.
                if (item.getOperation() == 2) {
                    QiYuanActivity.start(TempleSearchActivity.this, item.getSearchDisplayConfig().getJump_url(), true, "", true);
                } else if (item.getOperation() == 1) {
                    performSearch(item.getTitle());
                }
                return true;
            }
        });

    }

    private void initFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        templeListFragment = TempleListFragment.newInstance(TempleListFragment.FragmentType.SearchFragment);
        trans.replace(R.id.fragment_container, templeListFragment);
        trans.commit();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The back control closes the screen, and the search control runs the same search as the
        // keyboard action.
        if (viewId == R.id.xiuixng_qiuyuan_back) {
            finish();
        } else if (viewId == R.id.xiuxing_temple_tab_search) {
            performSearch(keywordEditText.getText().toString());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temple_search);
        initViews();
    }
}
