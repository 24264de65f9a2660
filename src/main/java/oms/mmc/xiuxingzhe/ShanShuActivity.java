/*
 * Web screen whose home page is a fixed portal URL, loaded through BaseWebActivity's loadUrl.
 */
package oms.mmc.xiuxingzhe;

public class ShanShuActivity extends BaseWebActivity {
    @Override
    public void loadHomePage() {
        loadUrl(this, "http://m.portal.example/app/xiuxing.php?s=/Index/index/cate/2/");
    }
}
