package oms.mmc.web.starter;

import android.content.Intent;

/**
 * 由宿主（Activity 或 Fragment）代为启动界面，结果回到宿主的 onActivityResult
 */
public interface ActivityStarter {
    void startActivity(Intent intent, int requestCode);
}
