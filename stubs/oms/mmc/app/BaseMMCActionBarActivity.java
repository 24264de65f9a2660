// Stand-in for the maker's app library (oms.mmc.app): the activity base on the support action bar
// (needs a Theme.AppCompat theme). The title is a TextView in the bar, handed to onSetupTitle.
package oms.mmc.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

public class BaseMMCActionBarActivity extends AppCompatActivity {
    private boolean actionTitleEnabled = true;

    /** Whether the bar shows the title view; call before onCreate. */
    public void setActionTitleEnabled(boolean enabled) {
        actionTitleEnabled = enabled;
    }

    /** The bar's footer holds ads, which are not served here: nothing to show or hide. */
    public void setActionFooterEnabled(boolean enabled) {
    }

    public ActionBar getCompatActionBar() {
        return getSupportActionBar();
    }

    /** A see-through status bar (Android 4.4+). */
    public void setTranslucentSystemUiVisibility(boolean translucent) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (translucent) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /** Content drawn under the system bars. */
    public void setImmerseLayout(boolean immerse) {
        if (immerse) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null && actionTitleEnabled) {
            TextView titleView = new TextView(this);
            titleView.setText(getTitle());
            onSetupTitle(titleView);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(titleView);
        }
    }

    protected void onSetupTitle(TextView titleView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
