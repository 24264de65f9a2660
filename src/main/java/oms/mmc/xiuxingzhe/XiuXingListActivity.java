/*
 * Shows a menu whose four buttons each record an Umeng analytics event and open their own activity
 * through the shared onClick. onCreate wires the buttons, takes the MusicDao instance and the
 * default preferences, then subscribes playListener under the keys "1" and "2" when XiuXingService
 * reports it is available, and otherwise shows a short toast. Reminder scheduling is started and
 * then refreshed on every create, whether or not the service check passed.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxing.api.ResponseData;
import oms.mmc.xiuxing.api.ResultListener;
import oms.mmc.xiuxing.api.XiuXingService;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.util.ReminderHelper;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;

public class XiuXingListActivity extends BaseMMCActivity implements View.OnClickListener{
	MusicDao mp3Manager;
	SharedPreferences defaultPreferences;
	SharedPreferences.Editor preferencesEditor;
	List<Mp3Vo> mp3List = null;
	private Button feedbackButton;
	private View lifoButton;
	private View songkeButton;
	private View chanzuoButton;
	
	@Override
	protected final void setupTitle(TextView textview) {
		super.setupTitle(textview);
		textview.setText(getString(R.string.P));
	}
	
	/**
	 * The clicked view is matched by id against the four buttons; a view with any other id does
	 * nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cC) { // 用户反馈
			MobclickAgent.onEvent(this, "fankui");
			startActivity(new Intent(this, FeedbackActivity.class));
		}
		else if (view.getId() == R.id.cA) {
			MobclickAgent.onEvent(this, "lifo");
			startActivity(new Intent(this, LifoActivity.class));
		}
		else if (view.getId() == R.id.cB) {
			MobclickAgent.onEvent(this, "songke");
			startActivity(new Intent(this, SongKeActivity.class));
		}
		else if (view.getId() == R.id.cz) {
			MobclickAgent.onEvent(this, "chanzuo");
			startActivity(new Intent(this, ChanZuoActivity.class));
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.S);
        feedbackButton = (Button) findViewById(R.id.cC);
        lifoButton = findViewById(R.id.cA);
        songkeButton = findViewById(R.id.cB);
        chanzuoButton = findViewById(R.id.cz);
        
        feedbackButton.setOnClickListener(this);
        lifoButton.setOnClickListener(this);
        songkeButton.setOnClickListener(this);
        chanzuoButton.setOnClickListener(this);
        
        mp3Manager = MusicDao.getInstance(this);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// When this check fails nothing is subscribed, so playListener gets no results for this
		// instance.
		if (XiuXingService.isAvailable(this)) {
			XiuXingService.subscribe("1", playListener);
			XiuXingService.subscribe("2", playListener);
		} else {
			Toast.makeText(this, R.string.u, Toast.LENGTH_SHORT).show();
		}
		
		ReminderHelper.start(this);
		ReminderHelper.refresh();
	}

	/**
	 * Field initializers run when the instance is built, before onCreate, so this listener already
	 * exists when it is passed to subscribe. Both subscriptions share this one listener object.
	 */
	public ResultListener<ResponseData> playListener = new PlayResultListener(this);
}
