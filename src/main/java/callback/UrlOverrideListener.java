package callback;

import android.webkit.WebView;

/**
 * 切换Url的能力
 *
 */
public interface UrlOverrideListener {

	/**
	 * 当Url改变时。是否拦截Url
	 * 
	 * @return false 不拦截Url，让WebView继续加载Url反之，不再加载
	 */
	public boolean shouldOverrideUrl(WebView webView, final String url);
}
