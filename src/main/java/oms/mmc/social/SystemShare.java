/*
 * Builds a plain-text ACTION_SEND intent and opens it through the system chooser.
 */
package oms.mmc.social;

import android.content.Context;
import android.content.Intent;

/**
 * 用系统的分享选择界面分享文字
 */
public class SystemShare {
    /**
     * @param subject      主题
     * @param chooserTitle 选择界面的标题
     * @param text         正文
     * @param targetPackage 只交给该应用，null 时由用户选择
     */
    public static void share(Context context, String subject, String chooserTitle, String text, String targetPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (targetPackage != null) {
            // With a package set, only that app's share activities are offered.
            intent.setPackage(targetPackage);
        }
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // NEW_TASK lets a context that is not an Activity, such as an Application or a Service,
        // start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
