/*
 * Shows the beginner guide by loading a fixed web page into the base web activity.
 */
package oms.mmc.xiuxingzhe;

/**
 * 修行者默认引导页《新手指引》
 */
public class RuMenActivity extends BaseWebActivity {

    @Override
    public void loadHomePage() {
        loadUrl(this, "http://m.xiuxing.example/app/xiuxing.php?s=/Index/index/cate/4/");
    }

}
