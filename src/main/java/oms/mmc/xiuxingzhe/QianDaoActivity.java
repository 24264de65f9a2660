/*
 * Shows the daily sign-in web page in a WebViewFragment, with the top bar hidden and a custom back
 * control. A receiver listens for WeChat response broadcasts, and when the result code is 0 it
 * calls window.androidXiuxingzheSign() in the page. fetchQrCode builds a share image, keeps it in
 * qrBitmap and opens a share choice dialog, and saveBitmap then shares that stored image.
 * onDestroy unregisters the receiver and cancels this activity's pending requests.
 */
package oms.mmc.xiuxingzhe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import callback.BitmapListener;
import callback.ResultListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.dialog.ShareChoiceDialog;
import oms.mmc.xiuxingzhe.fragment.WebViewFragment;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.messaging.NotificationHelper;
import oms.mmc.xiuxingzhe.util.DialogScheduler;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.util.ShareViewUtil;

public class QianDaoActivity extends BaseMMCFragmentActivity implements
		View.OnClickListener {
	
	protected WebViewFragment webFragment;
	private String baseUrl ="https://m.app-host.example/dailyhome";
	private String signSuccessUrl = baseUrl + "?signsuccess=true";
	private String tipUrl = baseUrl + "?tipshow=true";
	private BroadcastReceiver signReceiver;
	private ShareChoiceDialog signDialog;
	private Bitmap qrBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qian_dao);
		setShowTopBar(false);
		NotificationHelper.cancelNotification(this, 520);
		
        DialogScheduler.initAnalytics((Context) this);
        registerSignReceiver();
        initWebView();
    }
	
	private void initWebView() {
        findViewById(R.id.xiuixng_qiuyuan_back).setOnClickListener(this);
        webFragment = (WebViewFragment) WebViewFragment.newInstance(baseUrl, new ResultListener() {
            @Override
            public void onResult(String res, String statusCode) {
            }
        }, null, false);
        replaceFragment(R.id.com_mmc_frame_container, webFragment);
    }
	
	private void goBack() {
        if(webFragment == null){
            return;
        }
        // The fragment runs the runnable when the page itself has no back step left, and only then
        // does the screen close.
        webFragment.setOnBackRunnable(new Runnable() {
            @Override
            public void run() {
                QianDaoActivity.this.finish();
            }
        });
    }
	
	@Override
    public void onClick(View v) {
        if (v.getId() == R.id.xiuixng_qiuyuan_back) {
            goBack();
        }
    }
	
	private void registerSignReceiver() {
        signReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -100, which falls to the default branch like the other
                // non-zero codes.
                int wxCode = intent.getIntExtra("WXERRCODE", -100);
                // WeChat result codes: 0 ok, -2 cancelled, -4 denied
                switch (wxCode) {
                    case -2:
                        break;
                    case -4:
                        break;
                    case 0:
                    	// Only a successful response reaches the page. Cancelled and denied
                    	// responses are ignored.
                    	webFragment.evaluateJs("window.androidXiuxingzheSign()");
                        break;
                    default:
                        break;
                }
            }
        };
        BroadcastSender.registerWxResponseReceiver(this, signReceiver);
    }
	
	public void showShareDialog() {
		// The dialog is built once, with this activity as its click listener, and reused
		// afterwards.
		if (signDialog == null) {
            signDialog = new ShareChoiceDialog(this, this);
        }
        signDialog.show();
	}
	
	public void fetchQrCode(String title, String context, String pageUrl) {
        ShareViewUtil.createShareImage(this, title, context, pageUrl, new BitmapListener() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				// A null image still replaces qrBitmap and opens the dialog. After that,
				// saveBitmap returns without sharing.
				if (bitmap == null) {
					Navigator.showToast(getActivity(),R.string.xiuxing_login_request_tips);
				}
				qrBitmap = bitmap;
				showShareDialog();
			}
		});
    }
	
	
	public void saveBitmap(boolean shareQzone) {
        if (qrBitmap == null)
            return;
        // Shares the stored image with empty title and text strings, and shareQzone chooses the
        // share target.
        ShareUtil.shareImage(this, qrBitmap, "", "", shareQzone);
    }
	
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(webFragment!=null){
            // Results go straight to the fragment, so the web page receives replies from the
            // screens it opened.
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is removed here, and pending requests tagged with
		// this activity are cancelled.
		BroadcastSender.unregisterQiandaoReceiver(this, signReceiver);
        RequestManager.cancelRequest(this, this);
	}
}
