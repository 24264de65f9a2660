/*
 * Shows a guide page bundled in assets in a WebView with JavaScript on, choosing one of two HTML
 * files by the app's language type. Any link the page follows is handed to an external activity
 * instead of loading inside the WebView. The right button becomes a share button that sends a
 * screenshot with a fixed message through ShareUtil.shareDirect.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.util.ShareUtil;

public class LiFoIntroduceActivity extends BaseXXZMMCActivity {
    private String cnGuideFile  ="lifoguide_cn.html";
    private String hkGuideFile  ="lifoguide_hk.html";

    public void initViews() {
        WebView web = (WebView)findViewById(R.id.xiuxing_lifo_introuduce_content);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // A fully transparent background lets the layout behind show through the page.
        web.setBackgroundColor(0x0);
        // Language type 0 selects cnGuideFile; any other value selects hkGuideFile.
        if( getAppContext().getLanguageType() == 0 ){
            web.loadUrl("file:///android_asset/books/" + cnGuideFile);
        }else {
            web.loadUrl("file:///android_asset/books/" + hkGuideFile);
        }

        web.setWebViewClient(new WebViewClient(){
            // Pins the intent to the first activity that resolves the URL. If none resolves, no
            // app can open the link, so nothing is started.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                PackageManager pm = getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.iterator().hasNext()) {
                    intent.setPackage(list.iterator().next().activityInfo.packageName);
                    startActivity(intent);
                }

                // Returning true keeps the WebView from loading every URL itself, including when
                // no activity matched.
                return true;
            }
        });

    }

    @Override
    protected void onSetupTitleView(TextView titleView) {
        super.onSetupTitleView(titleView);
        titleView.setText(getString(R.string.xiuxing_lifo_introduce));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_lifo_introduce_activity);
        initViews();
    }

    public void shareGuide() {
        String share = getString(R.string.xiuxing_share_lifo_shouye);
        Bitmap bitmap = ShareUtil.takeScreenshot(this.getActivity());
        ShareUtil.shareDirect(this.getActivity(), bitmap, share);
    }
    @Override
    protected void onSetupRightButton(Button b) {
        // setWidth and setHeight take pixels, so the button is 40 by 40 pixels.
        b.setWidth(40);
        b.setHeight(40);
        b.setBackgroundResource(R.drawable.xiuxing_share_btn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareGuide();
            }
        });
    }
}
