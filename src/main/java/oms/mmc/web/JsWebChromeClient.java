/*
 * Connects the WebView's file chooser to an Activity result. onShowFileChooser stores the page's
 * callback and starts the chooser intent through ActivityStarter. The host must forward its
 * onActivityResult here so the chosen URIs, or null on cancel, reach the page.
 */
package oms.mmc.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页的 WebChromeClient：网页选择文件时经 ActivityStarter 打开选择界面，
 * 宿主把结果交给 onActivityResult 后回传给网页
 */
public class JsWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 0x1D0;

    /** 由宿主（Activity 或 Fragment）代为启动界面，结果回到宿主的 onActivityResult */
    public interface ActivityStarter {
        void startActivity(Intent intent, int requestCode);
    }

    protected ActivityStarter starter;
    /**
     * Callback of the page's pending chooser, or null when none is waiting.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public JsWebChromeClient(Activity activity, ActivityStarter starter) {
        this.starter = starter;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (filePathCallback != null) {
            // If a chooser opens while another is still waiting, the old callback is answered with
            // null first, since WebView expects each callback to be answered.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        starter.startActivity(params.createIntent(), REQUEST_FILE_CHOOSER);
        // true tells WebView that this client handles the chooser and will answer the callback.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a later result with the same request code is not delivered twice.
            filePathCallback = null;
        }
    }
}
