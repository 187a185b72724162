package com.melrelia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrelia.core.prefs.PrefsNotif;
import com.melrelia.humor.MainApplication;
import com.melrelia.humor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ActPrefsTest {
    private MainApplication app;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(MainApplication.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainApplication.APP_PREFERENCES_BIRDHDATE_SAVE, "[{\"name\":\"Ann\",\"date\":\"1990/05/17\"}]").apply();
    }

    /** Opens ActPrefs as MainMenu2's options menu does. */
    private ActivityController<ActPrefs> openPrefs(MainMenu2 main) {
        shadowOf(main).clickMenuItem(0);
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ActPrefs.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActPrefs.class, started).setup();
    }

    @Test
    public void showsAndSavesTheSettings() {
        PrefsNotif stored = new PrefsNotif(app);
        stored.notifBirthday = false;
        stored.savePrefs();
        MainMenu2 main = Robolectric.buildActivity(MainMenu2.class).setup().get();
        ActivityController<ActPrefs> controller = openPrefs(main);
        ActPrefs prefs = controller.get();
        CompoundButton all = prefs.findViewById(R.id.notif_all);
        CompoundButton birthday = prefs.findViewById(R.id.notif_birthbays);
        CheckBox religious = prefs.findViewById(R.id.notif_type_relig);
        assertTrue(all.isChecked());
        assertFalse(birthday.isChecked());
        assertTrue(religious.isChecked());
        assertEquals("10:00", ((TextView) prefs.findViewById(R.id.notif_time)).getText().toString());

        religious.setChecked(false);
        all.setChecked(false);
        assertFalse(birthday.isEnabled());
        assertFalse(religious.isEnabled());
        assertFalse(prefs.findViewById(R.id.notif_time).isEnabled());

        controller.pause().stop().destroy();
        PrefsNotif saved = new PrefsNotif(app);
        assertFalse(saved.notifAll);
        assertFalse(saved.notifBirthday);
        assertFalse(saved.notifType.get(1).getIson());
        assertTrue(saved.notifType.get(0).getIson());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prefs).getResultCode());
    }

    @Test
    public void aNewTimeReschedulesTheBirthdays() {
        MainMenu2 main = Robolectric.buildActivity(MainMenu2.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        ActivityController<ActPrefs> controller = openPrefs(main);
        ActPrefs prefs = controller.get();
        prefs.findViewById(R.id.notif_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:30", ((TextView) prefs.findViewById(R.id.notif_time)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
        // as Android closes it: the caller gets the result after the pause, before the stop
        controller.pause();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
        controller.stop().destroy();
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(Calendar.MAY, next.get(Calendar.MONTH));
        assertEquals(17, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
    }
}
