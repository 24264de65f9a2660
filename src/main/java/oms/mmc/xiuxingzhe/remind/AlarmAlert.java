/*
 * Shows the alarm screen: it loops the default ringtone, runs a repeating vibration and displays
 * the text from the launching intent's "content" extra. A background timer silences both after a
 * fixed delay. Leaving the foreground also silences them and, first, calls
 * ScheduleAddActivity.scheduleNextAlarm to arm the next pending schedule. The close button only
 * finishes; the confirm button hands a result to an underlying main screen, or opens one, and then
 * finishes. The player field is shared by the timer thread and the lifecycle callbacks, and
 * releasePlayer nulls it so that later checks skip the player.
 */
package oms.mmc.xiuxingzhe.remind;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.core.Navigator;

public class AlarmAlert extends Activity
{
	/**
	 * Set to null by releasePlayer; the timer thread and onStop test it before stopping playback.
	 */
	private MediaPlayer player;
	private Vibrator vibrator;

	/**
	 * Looks only at the topmost running task. If that task's root activity is the app's main
	 * activity, this returns result code 200 with ext_flag=param_xiuxing for that screen to read
	 * after this one finishes. Otherwise it starts the main screen through Navigator.
	 */
	public void returnToMainActivity()
	{
		ActivityManager localActivityManager = (ActivityManager) getSystemService("activity");

		List localList = localActivityManager.getRunningTasks(1);

		if (localList != null)
		{
			String str = ((ActivityManager.RunningTaskInfo) localList.get(0)).baseActivity.getClassName();

			Logger.d("baseActivityClassName= " + str);
			if ("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(str))
			{
				Intent localIntent = new Intent();
				localIntent.putExtra("ext_flag", "param_xiuxing");
				setResult(200, localIntent);
				return;
			}
		}

		Navigator.openMain(this);
	}

	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);

		requestWindowFeature(1);
		setContentView(R.layout.xiuxing_alarm_dialog);

		this.player = new MediaPlayer();

		// stop ringing and vibrating after 53 seconds
		new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(53000L);

					// The fields are read when the thread wakes, not when it starts, so a release
					// done meanwhile by a setup failure or onDestroy leaves only the vibrator to
					// cancel. The IllegalStateException catch covers a player whose state no
					// longer allows stop.
					if(player != null)
					{
						player.stop();
						vibrator.cancel();
					}
					else if(vibrator!= null)
					{
						vibrator.cancel();
					}

				} catch (InterruptedException localInterruptedException)
				{
					localInterruptedException.printStackTrace();
				} catch (IllegalStateException releasedPlayerException)
				{
					releasedPlayerException.printStackTrace();
				}
			}
		}
				.start();

		try
		{
			// On any setup failure the player is released and nulled, so the alarm carries on with
			// vibration only.
			this.player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			this.player.prepare();
			this.player.setLooping(true);
			this.player.start();
		}
		catch (IllegalArgumentException localIllegalArgumentException)
		{
			localIllegalArgumentException.printStackTrace();
			releasePlayer();
		}
		catch (SecurityException localSecurityException)
		{
			localSecurityException.printStackTrace();
			releasePlayer();
		}
		catch (IllegalStateException localIllegalStateException)
		{
			localIllegalStateException.printStackTrace();
			releasePlayer();
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
			releasePlayer();
		}

		this.vibrator = ((Vibrator) getSystemService("vibrator"));

		// Vibrator patterns alternate off and on times in ms, starting with a delay. Here it waits
		// 700 and buzzes 1300, then repeat index 2 loops from the second 700 pause, so it buzzes
		// 1300 ms in every 2000 until cancelled.
		long[] arrayOfLong = { 700L, 1300L, 700L, 1300L };

		this.vibrator.vibrate(arrayOfLong, 2);

		// The launching intent must carry extras; the "content" string is the reminder text shown
		// in the dialog.
		String str1 = getIntent().getExtras().getString("content");
		TextView localTextView = (TextView) findViewById(R.id.xiuxing_alarm_dialog_content);

		Button localButton1 = (Button) findViewById(R.id.xiuxing_alarm_dialog_close);
		Button localButton2 = (Button) findViewById(R.id.xiuxing_alarm_dialog_button_confirm);
		localTextView.setText(str1);

		localButton1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramAnonymousView)
			{
				AlarmAlert.this.finish();
			}
		});
		localButton2.setOnClickListener(new View.OnClickListener()

		{
			public void onClick(View paramAnonymousView)
			{
				AlarmAlert.this.returnToMainActivity();
				AlarmAlert.this.finish();
			}
		});
	}

	protected void onStop()
	{
		// Re-arms before silencing, so the next future schedule is set each time this screen
		// leaves the foreground.
		ScheduleAddActivity.scheduleNextAlarm(this);

		if (this.player != null)
		{
			this.player.stop();
			this.vibrator.cancel();
		}
		else if (vibrator!= null)
		{
			this.vibrator.cancel();
		}

		super.onStop();
	}

	protected void onDestroy()
	{
		// After this the player field is null, so a timer that wakes later only cancels the
		// vibrator.
		releasePlayer();
		super.onDestroy();
	}

	private void releasePlayer()
	{
		if (this.player != null)
		{
			this.player.release();
			this.player = null;
		}
	}
}
