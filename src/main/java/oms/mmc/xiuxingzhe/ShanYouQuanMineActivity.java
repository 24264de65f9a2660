/*
 * Hosts DrawerMenuFragment with the top, ad and bottom bars hidden. It implements
 * MainActivityCallback so the menu's entries call back here, and each callback starts one screen.
 * The user center and master certification check login first; when logged out they show a toast
 * and start login instead. Opening messages sets the notify flag in PreferenceStore before
 * navigating.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import callback.MainActivityCallback;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.fragment.DrawerMenuFragment;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

public class ShanYouQuanMineActivity extends BaseMMCFragmentActivity implements MainActivityCallback {
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shan_you_quan_mine);
        setShowAdView(false);
        setShowBottomBar(false);
        setShowTopBar(false);
        userManager = UserManager.getInstance();
        initFragment();
    }

    private void initFragment() {
        // A new menu fragment is created on every onCreate and replaces whatever is in the
        // container.
        replaceFragment(R.id.com_mmc_frame_container, DrawerMenuFragment.newInstance());
    }

    @Override
    public void openUserCenter() {
        // When logged out the user sees a relogin toast and the login screen, and the user center
        // is not opened.
        if (!userManager.isLoggedIn()) {
            Toast.makeText(getActivity(), R.string.xiuxing_login_relogin, Toast.LENGTH_SHORT).show();
            UserManager.startLogin(getActivity());
        } else {
            startActivity(new Intent(getActivity(), MyUserCenterActivity.class));
        }
    }

    @Override
    public void openFavorites() {
        startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
    }

    @Override
    public void openCampaigns() {
        startActivity(new Intent(getActivity(), MyCampaignListActivity.class));
    }


    @Override
    public void openMessages() {
        // The notify flag is stored as true before the message list opens.
        PreferenceStore.setNotifyShow(getActivity(), true);
        Navigator.openMyMessages(getActivity(), 0);
    }

    @Override
    public void openSettings() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @Override
    public void openFeedback() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    @Override
    public void openRecords() {
        startActivity(new Intent(getActivity(), JiLuActivity.class));
    }

    @Override
    public void openMasterCertification() {
        // This reads the UserManager singleton directly rather than the userManager field; when
        // logged out it shows a different toast than openUserCenter.
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), MagicIndentGuideActivity.class));
        } else {
            Navigator.showToast(ShanYouQuanMineActivity.this, R.string.xiuxing_login_show_ext);
            UserManager.startLogin(ShanYouQuanMineActivity.this);
        }
    }
}
