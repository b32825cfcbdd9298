/*
 * Looks up the scheduled session named by the alarm's "id" extra and posts a notification with its
 * title, start time and room. The notification relaunches the app's launch activity with a
 * NotificationPressed event and the session's agenda URN.
 */
package com.norbera.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;

/**
 * Receives the alarm EPUtility.AddAgendaAlarm sets for a scheduled session and shows a notification;
 * pressing it opens the session through NorbeRaLaunchFactory.NotificationLaunch.
 */
public class AgendaAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("id");
        AgendaData session = new AgendaData();
        EPTable table = App.data().getTable("agenda");
        // Posts nothing when there is no id, no agenda table, or no row for the id.
        if (id == null || table == null || !table.GetTableData(id, session))
            return;
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // SINGLE_TOP together with CLEAR_TOP reuses a running launch activity and clears the
        // screens above it instead of stacking a new one.
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("event", "NotificationPressed")
                .putExtra("urn", "urn:norbera:all:agenda:id:" + id);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // Android 8.0 (API 26) and later need a notification channel; creating the existing
        // "agenda" channel again has no effect.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("agenda", "Sessions", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("agenda");
        }
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(session.GetTitle())
                .setContentText(EPUtility.GetLocalizedTime2(session.GetStart()) + "  " + session.GetLocation())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id.hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The same hashCode serves as the notification id, so a repeated alarm for a session
        // replaces its earlier notification.
        nm.notify(id.hashCode(), builder.build());
    }
}
