// Stand-in for the maker's app library (oms.mmc.app): the activity base with the top bar, which is
// the project's BaseMMCFragmentActivity under the maker's hook names.
package oms.mmc.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.widget.MMCTopBarView;

public class BaseMMCActivity extends BaseMMCFragmentActivity {
    private boolean topTitleEnabled = true;

    @Override
    protected void onSetupTopBar(MMCTopBarView topBar) {
        setupTopBar(topBar);
    }

    @Override
    protected void onSetupTitleView(TextView titleView) {
        titleView.setVisibility(topTitleEnabled ? View.VISIBLE : View.GONE);
        setupTitle(titleView);
        setupTopTitle(titleView);
    }

    @Override
    protected void onSetupRightButton(Button button) {
        setupSaveButton(button);
    }

    @Override
    protected void setBackButtonListener(Button button) {
        setupBackButton(button);
    }

    protected void setupTopBar(MMCTopBarView topBar) {
    }

    protected void setupTitle(TextView titleView) {
    }

    protected void setupTopTitle(TextView titleView) {
    }

    protected void setupSaveButton(Button button) {
    }

    /** By default the back button pops the fragment stack, then closes the screen. */
    protected void setupBackButton(Button button) {
        super.setBackButtonListener(button);
    }

    /** The bar is set up by setContentView already; nothing is left to do. */
    protected void initTopBar() {
    }

    public void showBackButton(boolean show) {
        getTopBar().getLeftButton().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether the top bar lies over the content; call before setContentView. */
    public void requestTopView(boolean floatOver) {
        setFloatTop(floatOver);
    }

    /** Call before setContentView. */
    public void setTopTitleEnabled(boolean enabled) {
        topTitleEnabled = enabled;
    }
}
