/*
 * Sets alarms through the system AlarmManager. The static path targets XiuXingNotifyReceiver under
 * request code 50: it cancels any alarm already held for that PendingIntent, then sets a wake-up
 * alarm that repeats every 30 seconds. The instance path sets one-shot alarms for CallAlarm, one
 * per request id.
 */
package oms.mmc.xiuxingzhe.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import oms.mmc.xiuxingzhe.service.XiuXingNotifyReceiver;

public class AlarmHelper {
	private Context context = null;
	private AlarmManager alarmManager = null;
	public AlarmHelper(Context context){
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	//时间步进到30秒的闹钟
	private static void setRepeatingAlarm(AlarmManager am,PendingIntent pIntent) {
		// 设置闹钟
		long i = 5 * 1000;
		long j = 30 * 1000;
		// The first alarm fires 5000 ms from now and then every 30000 ms, on wall-clock time, and
		// wakes the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+i ,j, pIntent);
	}
	//设置闹钟时间步进
	public static void startTimeStepAlarm(Context contex){
		
		AlarmManager alarmManager = (AlarmManager) contex.getSystemService(Context.ALARM_SERVICE);//初始化闹钟实例
		Intent intent = new Intent(contex,XiuXingNotifyReceiver.class);//新建消息处理接受者
		intent.setAction("oms.mmc.xiuxingzhe.ACTION_TIME_SETP");
		// The fixed code 50 and action give the same PendingIntent on each call, which is what
		// lets the cancel below remove the previous alarm.
		PendingIntent pd = PendingIntent.getBroadcast(contex, 50, intent, PendingIntent.FLAG_UPDATE_CURRENT);//读取PendingIntent的实例
		//先取消时间步进的事件
		cancelAlarm(alarmManager,pd);
		setRepeatingAlarm(alarmManager,pd);	
		
	}	
	
	// 取消闹钟
	private static void cancelAlarm(AlarmManager am,PendingIntent pd) {
		am.cancel(pd);
	}
	public void setAlarm(int ids, String diGe,long time) {
		Intent intent = new Intent();
		intent.putExtra("content", diGe);
		intent.putExtra("time", time);
		intent.setClass(context, CallAlarm.class);
		// Reusing an ids value replaces that earlier alarm and its extras; distinct ids give
		// separate alarms.
		PendingIntent sender = PendingIntent.getBroadcast(context, ids, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, sender);
	}
}
