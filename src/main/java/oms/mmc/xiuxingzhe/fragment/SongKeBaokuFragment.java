/*
 * Shows a searchable list of music categories inside SongKeActivity. Category data comes through
 * categoryListListener, which is requested twice: once in onCreate with true, and again with false
 * once the view exists. Each non-empty result replaces categoryList and categories, and a new
 * adapter is built only when listView is already bound. Tapping a row marks it read, saves the
 * whole list and opens SongKeSearchFragment with a URL and title that depend on the language. The
 * search button opens the same fragment with the typed text instead.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.adapter.MusicCategoryAdapter;
import oms.mmc.xiuxingzhe.bean.MusicCategory;
import oms.mmc.xiuxingzhe.bean.MusicCategoryList;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class SongKeBaokuFragment extends MessageFragment implements AdapterView.OnItemClickListener {

    private EditText searchEditText;
    private Button searchButton;
    private ImageButton clearButton;
    private ListView listView;


    /**
     * Image cache handed to each adapter; it is paused and resumed along with the fragment.
     */
    private BitmapManager bitmapManager21;
    MusicCategoryAdapter adapter;

    private List<MusicCategory> categories;
    private MusicCategoryList categoryList;

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.xiuxing_songke_baoku_search) {
                String title = searchEditText.getText().toString();
                // Empty text only shows a toast, but the analytics event below is sent in both
                // branches.
                if (StringUtils.isEmpty(title)) {
                    Navigator.showToast(getActivity(), getString(R.string.xiuxing_search_empty_tip));
                } else {
                    ((SongKeActivity) getActivity()).addFragment(SongKeSearchFragment.newInstance(title, "", getString(R.string.xiuxing_search)));
                }

                MobclickAgent.onEvent(getActivity(), "songke", "搜索");
            } else if (id == R.id.xiuxing_songke_baoku_clear) {
                searchEditText.setText("");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cache is fetched and configured before super.onCreate runs.
        bitmapManager21 = getImageCache();
        bitmapManager21.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);

        getAppContext().fetchMusicCategories(true, categoryListListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        return inflater.inflate(R.layout.xiuxing_songke_baoku_fragment, null);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only an unread row (isRead not 1) triggers the save, the activity notification and the
        // redraw. categories is non-null here because the item listener is installed only by
        // updateAdapter.
        if (categories.get(position).isRead != 1) {
            categories.get(position).isRead = 1;
            getAppContext().saveMusicCategories(categoryList);
            ((SongKeActivity) getActivity()).onBaokuChanged();
            adapter.notifyDataSetChanged();
        }

        // Language type 0 selects the plain URL and name. Any other value selects the HK URL and
        // the name converted by toTraditional.
        String url = getAppContext().getLanguageType() == 0 ? categories.get(position).getCategoryUrl() : categories.get(position).getCategoryUrlHK();
        String title = getAppContext().getLanguageType() == 0 ? categories.get(position).getCategoryName() : TextConverter.toTraditional(categories.get(position).getCategoryName());

        ((SongKeActivity) getActivity()).addFragment(SongKeSearchFragment.newInstance("", url, title));

        // The event label is always the unconverted category name.
        MobclickAgent.onEvent(getActivity(), "songke", categories.get(position).getCategoryName());
    }


    @Override
    public void onPause() {
        super.onPause();
        bitmapManager21.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bitmapManager21.resume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        searchEditText = (EditText) view.findViewById(R.id.xiuxing_songke_baoku_edittext);
        searchButton = (Button) view.findViewById(R.id.xiuxing_songke_baoku_search);
        clearButton = (ImageButton) view.findViewById(R.id.xiuxing_songke_baoku_clear);
        listView = (ListView) view.findViewById(R.id.xiuxing_songke_baoku_listview);

        searchButton.setOnClickListener(buttonClickListener);
        clearButton.setOnClickListener(buttonClickListener);
        // Fetched again here because the first result may arrive before listView exists, when
        // updateAdapter cannot bind.
        getAppContext().fetchMusicCategories(false, categoryListListener);
    }

    SelectionListener<MusicCategoryList> categoryListListener = new SelectionListener<MusicCategoryList>() {

        @Override
        public void onItemSelected(MusicCategoryList item) {
            // Results that arrive after the fragment is detached are dropped.
            if (isDetached()) {
                return;
            }
            // A null or empty list keeps the previous data and adapter unchanged.
            if (item != null && item.getList().size() > 0) {
                categoryList = item;
                categories = item.getList();
                updateAdapter();
            }

        }

        // Error codes are ignored, so a failed fetch leaves the list as it was.
        @Override
        public void onItemChanged(int errCode) {

        }
    };

    /**
     * Needs categories, categoryList and listView all set. Each call builds a new adapter rather
     * than refreshing the old one.
     */
    public void updateAdapter() {
        if (categories != null) {
            if (categoryList != null) {
                if (listView != null) {
                    adapter = new MusicCategoryAdapter(getActivity(), categories, bitmapManager21);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                }
            }
        }
    }

}
