/*
 * Turns a weight broadcast into a status-bar notification unless the user is already looking at
 * MainPageActivity. onReceive reads the weight and calls isActivityOnTop, which needs both the
 * process's foreground importance and the top task's activity class. When that check fails, the
 * weight is formatted and showWeightNotification builds and posts the notification. A
 * TaskStackBuilder makes the notification's tap open MainPageActivity on top of its declared
 * parent stack. The static AppConfig.reloadHomeCards flag is raised only on that notifying path,
 * never when the page is already in front.
 */
package com.quarinor.phicare.ui.balance.broadcastReceiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.ui.MainPageActivity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Takes a weight reading and, only when the main page is not in front, posts a notification that
 * opens it and sets AppConfig.reloadHomeCards.
 */
public class WeighBroadcast extends BroadcastReceiver {
    private static final String tag = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        double weight = 0.0;
        // A broadcast without the "weight" extra yields 0.0, which still passes through and
        // produces a notification reading ".00kg".
        weight = intent.getDoubleExtra("weight", 0.00);

        // Nothing happens when MainPageActivity is already the top activity, so no notification is
        // posted and reloadHomeCards is left untouched.
        if (!isActivityOnTop(context, MainPageActivity.class.getName())) {
            // "###.00" always keeps two decimals and drops leading zeros, with half-even rounding:
            // 72.456 becomes "72.46", 1234.5 becomes "1234.50" (no grouping), 0.0 becomes ".00".
            // The decimal separator follows the default locale.
            String weightToString = new DecimalFormat("###.00").format(weight);
            showWeightNotification(context, weightToString);
            // Set after the notification is posted and only on this branch, so a reading that
            // arrives while MainPageActivity is on top leaves any earlier true value as it was.
            AppConfig.reloadHomeCards = true;
        }
    }

    private void showWeightNotification(Context context, String weightToString) {
        // The large icon is decoded from resources on every call; nothing is cached between
        // broadcasts.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        // Ticker and title get the same text, e.g. weight label + "72.46" + "kg," + the claim
        // message, while the body swaps the claim message for the detailed-body-data message.
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.mipmap.appicon)
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setTicker(context.getResources().getString(R.string.weight) + weightToString + "kg,"
                        + context.getResources().getString(R.string.this_information_requires_your_claim))
                .setContentTitle(context.getResources().getString(R.string.weight) + weightToString + "kg,"
                        + context.getResources().getString(R.string.this_information_requires_your_claim))
                .setContentText(context.getResources().getString(R.string.weight) + weightToString + "kg,"
                        + context.getResources().getString(R.string.information_will_provide_you_with_more_detailed_body_data));

        // The launch intent differs from a plain start only by the boolean
        // AppConfig.notificationKey extra set to true.
        Intent notifyIntent = new Intent(context, MainPageActivity.class);
        notifyIntent.putExtra(AppConfig.notificationKey, true);

        // Because the PendingIntent below uses request code 0 with FLAG_UPDATE_CURRENT, each new
        // reading reuses the same PendingIntent and refreshes its extras instead of creating
        // another.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
// 创建一个TaskStackBuilder，其中嵌入了Intent操作。
// 这个TaskStackBuilder对象用Intent创建一个由一系列活动组成的后台堆栈，这些活动将合并到Intent图中。

        stackBuilder.addParentStack(MainPageActivity.class);
//把回退栈加入到这个TaskStackBuilder中（父Activity的Intent定义在AndroidManifest中）

        stackBuilder.addNextIntent(notifyIntent);
// 把你定义好Intent的加入到这个TaskStackBuilder中
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
//    设置为当前要执行的PendingIntent
        builder.setContentIntent(pendingIntent);
// 发送通知
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed AppConfig.weighNotificationId means a newer reading replaces the
        // previous notification rather than adding a second one.
        notificationManager.notify(AppConfig.weighNotificationId, builder.build());
    }


    /**
     * Gives false for a null context or an empty name, and while the app is not in the foreground:
     * on newer Android getRunningTasks reports just the caller's own tasks, whose top stays the
     * same when the app goes to the background.
     */
    private boolean isActivityOnTop(Context context, String cmpNameTemp) {
        if (null == context || TextUtils.isEmpty(cmpNameTemp)) {
            return false;
        }

        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Fills the freshly created info object with the calling process's own importance. Only
        // that field is read afterward.
        ActivityManager.getMyMemoryState(process);
        // Asks for at most one task, the most recent, so only the current top activity is
        // compared.
        List<ActivityManager.RunningTaskInfo> taskInfoList = mActivityManager.getRunningTasks(1);
        // All three conditions must hold. A null or empty task list, a background process, or a
        // different top class each give false, and false lets onReceive notify.
        return (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && null != taskInfoList && taskInfoList.size() > 0 && cmpNameTemp.equals(taskInfoList.get(0).topActivity.getClassName()));
    }

    private void showFullScreenNotification(Context context, String weightToString) {
        //notification manager:
        NotificationManager notificationManager = (NotificationManager) PhiCareApp.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //notification
        Notification.Builder builder = new Notification.Builder(PhiCareApp.getContext());
        Intent intent = new Intent(context, MainPageActivity.class);
        PendingIntent mainPending = PendingIntent.getActivity(PhiCareApp.getContext(),
                0, intent, 0);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setSmallIcon(R.mipmap.appicon)
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setTicker(context.getResources().getString(R.string.weight) + weightToString + "kg,"
                        + context.getResources().getString(R.string.this_information_requires_your_claim))
                .setContentTitle(context.getResources().getString(R.string.weight) + weightToString + "kg,"
                        + context.getResources().getString(R.string.this_information_requires_your_claim))
                .setContentText(context.getResources().getString(R.string.weight) + weightToString + "kg,"
                        + context.getResources().getString(R.string.information_will_provide_you_with_more_detailed_body_data));

        builder.setContentIntent(mainPending);
        Intent fullScreenIntent = new Intent();
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullScreenIntent.setClass(context, MainPageActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, fullScreenIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setFullScreenIntent(pendingIntent, true);

        notificationManager.notify(1000, builder.getNotification());
    }

}
