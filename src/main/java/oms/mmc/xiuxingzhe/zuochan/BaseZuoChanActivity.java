package oms.mmc.xiuxingzhe.zuochan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.AppContext;

/**
 * Base of the meditation screens: binds the title bar of layout zuochan_title_bar (views a layout
 * lacks stay null) and gives the shared preference store.
 */
public class BaseZuoChanActivity extends Activity {
    protected TextView titleView;
    protected TextView titleText;
    protected View rightText;
    protected ImageView notifyIcon;
    protected ImageView voiceButton;
    protected ImageView airModeButton;
    protected ZuoChanPreferences prefs;
    protected ZuoChanPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new ZuoChanPreferences(this);
        preferences = prefs;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleText = titleView;
        rightText = findViewById(R.id.tv_right);
        voiceButton = (ImageView) findViewById(R.id.base_iv);
        notifyIcon = voiceButton;
        airModeButton = (ImageView) findViewById(R.id.base_iv2);
    }

    /** Set as android:onClick of the title bar's back button. */
    public void btnBack(View v) {
        finish();
    }

    public void openActivity(Class<?> clazz) {
        openActivityWithExtras(clazz, null);
    }

    public void openActivityWithExtras(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** Merit and other server actions go through the application. */
    public AppContext getActionHelper() {
        return (AppContext) getApplication();
    }
}
