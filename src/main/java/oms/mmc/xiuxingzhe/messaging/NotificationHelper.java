/*
 * Posts and cancels status-bar notifications built from a custom RemoteViews layout with a title
 * and a text line. The message and friend helpers each use a fixed number as both the
 * PendingIntent request code and the notification id, so a new notification of either kind
 * replaces the previous one of that kind. postNotification takes the request code from the caller,
 * plays a bundled sound, and tries to set the icon of a system layout view found by reflection.
 */
package oms.mmc.xiuxingzhe.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.FriendActivity;
import oms.mmc.xiuxingzhe.MyMessageActivity;
import oms.mmc.xiuxingzhe.core.UserManager;

public class NotificationHelper {

    /**
     * 取消一个通知
     */
    public static void cancelNotification(Context context, int notificationID) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mgr == null)
            return;

        // Removes the notification previously posted with this id; unknown ids are ignored by
        // NotificationManager.
        mgr.cancel(notificationID);
    }

    /**
     * 显示：消息的通知
     */
    public static void showMessageNotification(Context context, String text) {
        Intent intent = new Intent(context, MyMessageActivity.class);
        // Marks the launch as coming from a notification, so MyMessageActivity can tell it apart
        // from a normal start.
        intent.putExtra("ACTION_xiuxing_notifation", true);
        // Request code and notification id are both 50. FLAG_UPDATE_CURRENT replaces the extras of
        // an existing matching PendingIntent instead of keeping stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 50, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        showPendingNotification(context, text, pendingIntent, 50);
    }

    /**
     * 显示：好友的通知
     */
    public static void showFriendNotification(Context context, String text) {
        // The user id is passed as the "username" extra, which FriendActivity reads.
        String userName = UserManager.getInstance().getUserId();
        Intent intent = new Intent(context, FriendActivity.class);
        intent.putExtra("friend_type", 1);
        intent.putExtra("username", userName);
        // Uses 51 for request code and notification id, keeping friend notifications apart from
        // message notifications (50).
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 51, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        showPendingNotification(context, text, pendingIntent, 51);
    }

    public static void showPendingNotification(Context context, String text, PendingIntent PendingIntent, int notificationId) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr == null)
            return;
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.ic_launch_sm;
        notification.contentIntent = PendingIntent;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.xiuxing_notify_layout_5);
        // The title line is always the app name; only the second text line comes from the caller.
        notification.contentView.setTextViewText(R.id.title_text, context.getString(R.string.app_name));
        notification.contentView.setTextViewText(R.id.date_text, text);
        mgr.notify(notificationId, notification);
    }

    /**
     * 将通知显示到系统通知栏中。
     */
    public static void postNotification(Context context, String title, String content, Intent intent, int requestCode) {
        // The PendingIntent request code is requestCode, so each notification keeps its own
        // extras.
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 取消上次的
        notificationManager.cancel(requestCode);

        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.ic_launch_sm;
        // Points at the bundled raw sound through an android.resource URI built from the package
        // name and resource id.
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notifaction_sound);
        notification.contentIntent = pi;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.xiuxing_notify_layout_5);
        notification.contentView.setTextViewText(R.id.title_text, title);
        notification.contentView.setTextViewText(R.id.date_text, content);

        try {
            // Looks up the integer id of the internal "icon" view by reflection, so that view in
            // the layout shows the launcher icon. If the lookup fails, the exception is printed
            // and the notification is still posted without that image.
            Class<?> clazz = Class.forName("com.android.internal.R$id");
            Field field = clazz.getField("icon");
            field.setAccessible(true);
            int iconId = field.getInt(null);

            if (null != notification.contentView) {
                notification.contentView.setImageViewResource(iconId, R.drawable.ic_launcher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posting under requestCode means the cancel above and this notify share one id, so each
        // caller-chosen code keeps one visible notification.
        notificationManager.notify(requestCode, notification);
    }
}
