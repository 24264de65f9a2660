/*
 * Shows the user agreement bundled in the app's assets in a WebView and sends any link tapped
 * inside it to an outside app. onCreate sets the layout, then initWebView picks the simplified or
 * traditional Chinese HTML file by network mode. It also installs a WebViewClient that hands each
 * link off through an ACTION_VIEW intent.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Iterator;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;

/**
 * @description 用户协议
 */
public class AgreementActivity extends BaseXXZMMCActivity{

	private String cnAgreementFile = "qiuyuan_agreement_cn.html";	//服务协议-简
	private String hkAgreementFile = "qiuyuan_agreement_hk.html";	//服务协议-繁
	
	
	private void initWebView(){
		WebView agreeWeb = (WebView) findViewById(R.id.xiuxing_agrement_webView);
		agreeWeb.getSettings().setJavaScriptEnabled(true);
		
		// Mode 0 loads the simplified file from assets/books; any other mode loads the traditional
		// one.
		if(getAppContext().getNetworkMode() == 0){
			agreeWeb.loadUrl("file:///android_asset/books/"+cnAgreementFile);
			
		}else {
			agreeWeb.loadUrl("file:///android_asset/books/"+hkAgreementFile);
		}
		
		agreeWeb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent  intent;
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				
				// When at least one activity can handle the link, the intent is pinned to the
				// package of the first match. With no match it stays implicit.
				Iterator<ResolveInfo> it1 = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
				if (it1.hasNext()) {
					String packagename = it1.next().activityInfo.packageName;
					intent.setPackage(packagename);
				}
				startActivity(intent);
				
				// Returning true stops the WebView from loading the link itself, so the agreement
				// page stays shown.
				return true;
			}
		});
		
	}
	
	
	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		LayoutInflater inflater = LayoutInflater.from(this);
		View title = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView titleTextView = (TextView) title.findViewById(R.id.xiuxing_app_title_text);
		titleTextView.setText(getString(R.string.xiuxing_agreement_title));
		
		topBarView.getLeftLayout().addView(title);
	}
	
	@Override
	protected void onSetupRightButton(Button rightButton) {
		rightButton.setVisibility(View.INVISIBLE);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_agrement_layout);
		
		initWebView();
		
	}

}
