/*
 * Debug screen that loads a test URL from preferences into an edit box and, on button press, saves
 * the edited URL and opens it in QiYuanActivity.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.mmc.push.core.util.PushHelper;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

public class TestActivity extends Activity implements View.OnClickListener {
	private Button titleButton;
	private Button testButton;
	private EditText inputEditText;
	/**
	 * Static initialisers run in textual order, so dataCounter is still 0 here: dataTag becomes
	 * "data0" and dataCounter ends at 1.
	 */
	private static String dataTag = "data" + (TestActivity.dataCounter++);
	/**
	 * Copies dataTag once at class load, so the title button always shows "data0".
	 */
	private final static String initialData = dataTag;
	private static int dataCounter;
	private void reserved() {
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        titleButton = (Button) findViewById(R.id.button);
        titleButton.setText(initialData);
        inputEditText = (EditText) findViewById(R.id.test_EditText);
        inputEditText.setText(PushHelper.getPushInfo(this));
        inputEditText.setText(PreferenceStore.getTestUrl(this));

        testButton = (Button) findViewById(R.id.test_Button);
        WebView webView = (WebView) findViewById(R.id.webviwe);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                String url = inputEditText.getText().toString();
                // The URL is saved before navigating, so the next launch pre-fills the box with
                // the last URL tried.
                PreferenceStore.setTestUrl(getApplicationContext(), url);
				QiYuanActivity.start(TestActivity.this, url);
			}
		});

        reserved();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button) {
		}
	}

}
