/*
 * One Robolectric test of the session reminder path. It inserts a session two days after the
 * current date into the course database and schedules it. It then calls AgendaAlarmReceiver
 * directly with the scheduled alarm's intent and checks the notification's title and location
 * text. Next it delivers the notification's content intent to an already running NorbeRaMain,
 * which must start SessionDetailActivity with the session id. Finally it unschedules the session
 * and checks that no alarm is left.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.sfn18.NorbeRaMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AgendaAlarmTest {

    @Test
    public void aScheduledSessionRemindsAtItsStartAndThePressedNotificationOpensIt() throws Exception {
        // The app must be started first so the course database file exists; it is opened below
        // without a create flag.
        QRScanTest.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // The date is taken through EPTime with LOC_CONF and parsed back in the same pattern with
        // Locale.US. Adding 2 * 86400000 ms, two days, gives a session date that is in the future.
        SimpleDateFormat f = new SimpleDateFormat(EPTime.FORMAT_MM_DD_YYYY, Locale.US);
        String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY);
        String later = f.format(new Date(f.parse(today).getTime() + 2 * 86400000L));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FilesUtil.getDir() + "course_" + App.getManifest().getManifestVersion() + ".jet",
                null, SQLiteDatabase.OPEN_READWRITE);
        // The date is bound as a parameter, and the empty parent gives a top-level session.
        db.execSQL("INSERT INTO agenda (id, title, date, start, stop, location, parent) VALUES ('1101','Later',?,'09:00','10:00','Room 101','')",
                new Object[]{later});
        db.close();

        SessionDetailActivity.ScheduleSessionAdd("1101");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peek leaves the alarm scheduled, so removing the session later still has an alarm to
        // cancel.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Instead of advancing the clock, the intent saved in the alarm's PendingIntent is handed
        // straight to the receiver.
        new AgendaAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Later", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().contains("Room 101"));

        // pressed while the app runs: the main screen gets it as a new intent and opens the session
        ActivityController<NorbeRaMain> main = Robolectric.buildActivity(NorbeRaMain.class, new Intent(app, NorbeRaMain.class)).setup();
        // newIntent sends the notification's intent to the live activity, as a press does while
        // the app is running, rather than creating a new one.
        main.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1101", opened.getStringExtra("tid"));

        SessionDetailActivity.ScheduleSessionRemove("1101");
        // Removing the session must cancel the same alarm, leaving the list empty.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
