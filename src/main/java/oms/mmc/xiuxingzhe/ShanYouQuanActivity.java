/*
 * Full-screen host for CommunityMainFragment. It hides the top bar, ad view and bottom bar, then
 * puts the fragment into com_mmc_frame_container through the base class's replaceFragment. Its
 * onBackPressed, onDestroy and onClick add no behaviour of their own.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.fragment.CommunityMainFragment;

public class ShanYouQuanActivity extends BaseXXZMMCActivity implements View.OnClickListener {

    protected Fragment fragment;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shan_you_quan);
        setShowTopBar(false);
        setShowAdView(false);
        setShowBottomBar(false);
        userManager = UserManager.getInstance();
        initFragment();
    }

    /**
     * This method is protected, as is the fragment field, so a subclass can override it to host a
     * different fragment in the same container.
     */
    protected void initFragment() {
        // Fragment.instantiate builds the fragment by reflection with its no-argument constructor
        // and no arguments bundle.
        fragment = CommunityMainFragment.instantiate(this, CommunityMainFragment.class.getName());
        replaceFragment(R.id.com_mmc_frame_container, fragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
