/*
 * Runs a search screen: a text box, a back button and a search button sit above a
 * SearchTabFragment that lives in the content container under the tag "search_main". Each search
 * builds a new fragment for the keyword and swaps it in with the same tag, so the fragment manager
 * and the resultFragment field always point to the latest one. When the activity is recreated, the
 * existing fragment is looked up by that tag instead of being created again.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.fragment.SearchTabFragment;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class SearchActivity extends BaseXXZMMCActivity {
    private Button leftButton;
    private Button rightButton;
    private EditText searchEdit;
    private SearchTabFragment resultFragment;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_search_activity);
        inputMethodManager= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The fragment manager restores its fragments on recreation, so replacing again here would
        // build a second, empty fragment; the tag lookup keeps the restored one, with its tab and
        // results.
        if (savedInstanceState == null) {
            resultFragment = SearchTabFragment.newInstance("");
            getSupportFragmentManager().beginTransaction().replace(R.id.xiuxing_search_content, resultFragment, "search_main").commit();

        } else {
            resultFragment = (SearchTabFragment) getSupportFragmentManager().findFragmentByTag("search_main");
        }
        initViews();
    }

    public void initViews() {
        leftButton = (Button) findViewById(R.id.xiuxing_search_left_btn);
        searchEdit= (EditText) findViewById(R.id.xiuxing_search_edit);
        rightButton = (Button) findViewById(R.id.xiuxing_search_right_btn);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.xiuxing_search_left_btn) {
                finish();
            }else if(view.getId()==R.id.xiuxing_search_right_btn){
                // A search runs only when StringUtils.isEmpty rejects the text; otherwise a toast
                // asks for input and the keyboard stays open.
                if(!StringUtils.isEmpty(searchEdit.getText().toString())) {
                    search(searchEdit.getText().toString());
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); //隐藏键盘
                }else{
                    Navigator.showToast(SearchActivity.this,R.string.xiuxing_search_tip_empty);
                }
            }
        }
    };

    public void search(String keyword) {
        // Only tab positions 0 and 1 are handled, and any other position makes a search do
        // nothing. Both branches replace the whole fragment, but the second also asks the new one
        // to open on tab 1, so the user stays on the tab they were viewing.
        if (resultFragment.getCurrentPosition() == 0) {
            resultFragment=SearchTabFragment.newInstance(keyword);
            // This pops the top back-stack entry, if there is one, before the swap.
            getSupportFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().beginTransaction().replace(R.id.xiuxing_search_content, resultFragment, "search_main").commit();

        } else if (resultFragment.getCurrentPosition() == 1) {
            resultFragment=SearchTabFragment.newInstance(keyword);
            getSupportFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().beginTransaction().replace(R.id.xiuxing_search_content, resultFragment, "search_main").commit();
            // This is called after commit() has only scheduled the transaction, so the new
            // fragment is not yet attached when it receives its initial page.
            resultFragment.setInitialPage(1);
        }
    }
}
