// Stand-in for the maker's app library (oms.mmc.app): the in-app browser screen. It shows the
// project's WebFragment for the WebIntentParams under "com_mmc_web_intent_params", titled by them.
package oms.mmc.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import oms.mmc.R;
import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.app.fragment.WebFragment;
import oms.mmc.web.WebIntentParams;

public class WebBrowserActivity extends BaseMMCFragmentActivity {
    public static final String KEY_PARAMS = "com_mmc_web_intent_params";

    private WebIntentParams params;
    private WebFragment fragment;

    public static void open(Context context, String url, String title) {
        WebIntentParams params = new WebIntentParams();
        params.setUrl(url);
        params.setTitle(title);
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        open(context, url, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(KEY_PARAMS);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.maker_web_container);
        setContentView(container);
        if (savedInstanceState == null) {
            fragment = WebFragment.newInstance(params);
            getSupportFragmentManager().beginTransaction().add(R.id.maker_web_container, fragment).commit();
        } else {
            fragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.maker_web_container);
        }
    }

    @Override
    protected void onSetupTitleView(TextView titleView) {
        if (params != null && params.getTitle() != null) {
            titleView.setText(params.getTitle());
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (fragment != null && fragment.goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
