/*
 * Web screen whose loadHomePage opens a fixed story-category page through BaseWebActivity.loadUrl.
 */
package oms.mmc.xiuxingzhe;

/**
 *  故事活动界面
 * 
 */
public class GuShiActivity extends BaseWebActivity {
	@Override
	public void loadHomePage() {
		loadUrl(GuShiActivity.this, "http://m.portal.example/app/xiuxing.php?s=/Index/index/cate/3/");
	}
}
