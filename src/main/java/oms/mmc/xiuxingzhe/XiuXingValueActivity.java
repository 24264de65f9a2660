/*
 * Fills the practice value screen once, in onCreate, from the UserInfo held by UserManager: a
 * level icon taken from Constants.levelIcons and four formatted text lines. Nothing refreshes
 * these views later, so a change to the user shows only when the activity is created again.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.Constants;

/**
 * The signed-in user's practice value (修行值): level, merit, practice and what the next level needs.
 */
public class XiuXingValueActivity extends BaseXXZMMCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_value_activity);
        setTitle(R.string.xiuxing_value_title);

        // There is no null check on the user, so a user must be present before this screen opens.
        UserInfo user = UserManager.getInstance().getUserInfo();
        int level = user.getLevel();
        // Level 0 or below keeps the layout's own icon, and levels past the array's end clamp to
        // the last icon. Example: with 9 icons, level 3 takes index 2 and level 12 takes index 8.
        if (level > 0) {
            ((ImageView) findViewById(R.id.xiuxing_value_level_icon)).setImageResource(
                    Constants.levelIcons[Math.min(level, Constants.levelIcons.length) - 1]);
        }
        ((TextView) findViewById(R.id.xiuxing_value_level)).setText(getString(R.string.xiuxing_value_level, level));
        ((TextView) findViewById(R.id.xiuxing_value_merit)).setText(getString(R.string.xiuxing_value_merit, user.getMerit()));
        ((TextView) findViewById(R.id.xiuxing_value_practice)).setText(getString(R.string.xiuxing_value_practice, user.getPractice()));
        ((TextView) findViewById(R.id.xiuxing_value_upgrade)).setText(getString(R.string.xiuxing_value_upgrade, user.getUpgradeExperience()));
    }
}
