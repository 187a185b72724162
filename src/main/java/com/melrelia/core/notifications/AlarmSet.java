/*
 * Schedules one alarm for a named day, which AlarmReceiver handles when it fires. The constructor
 * only stores the day's description and reads the id offset. setAlarm gets the next occurrence
 * from Birthday, packs the description into the broadcast intent and registers it with
 * AlarmManager.
 */
package com.melrelia.core.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.melrelia.core.model.Birthday;
import com.melrelia.core.prefs.PrefsNotif;
import com.melrelia.humor.R;

public class AlarmSet {
    static final String TAG = "MelreLiaAlarmSet";

    /**
     * Static, so every new AlarmSet rewrites it from the hash_add integer resource.
     */
    static int HASH_ADD;
    private Activity mActivity;
    private Context mContext;
    private Resources mResources;
    private AlarmManager alarmManager;

    String typeDay, dayName, dayNumber, iconSubsection;
    int mkey;

    private PrefsNotif prefsNotif;

    private Birthday bDay, curDay;

    public AlarmSet(Activity context, PrefsNotif preferences, String type, String date, String day, int subsection, String image) {
        mActivity = context;
        mContext = mActivity.getApplicationContext();
        mResources = mContext.getResources();
        curDay = new Birthday();
        prefsNotif = preferences;
        typeDay = type;
        dayNumber = date;
        dayName = day;
        mkey = subsection;
        iconSubsection = image;

        HASH_ADD = mResources.getInteger(R.integer.hash_add);

        alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
    }

    public void setAlarm() {
        long lThisDay;
        bDay = new Birthday(dayNumber, prefsNotif);
        // A parsed day of 0 means no alarm is set at all.
        if (bDay.iDay != 0) {
            bDay.setNextBirthday(curDay);
            // Test type: fire a sample notification in ten seconds
            if (typeDay.equals("Test")) {
                // Counts from the time in a fresh Birthday, not from the stored day.
                lThisDay = (new Birthday()).lMillis + 10000;
                // AlarmReceiver reads the action "ten" as type t in language en.
                typeDay = "ten";
                mkey = 25;
                iconSubsection = "https://images.example/Gallery/170620/.thumb/dm004.jpg";
            }
            else
                lThisDay = bDay.lMillis;

            // The extras use the keys AlarmReceiver reads, and the action chooses between birthday
            // and holiday handling there.
            Intent myIntent = new Intent(mActivity, AlarmReceiver.class);
            myIntent.setAction(typeDay);
            myIntent.putExtra("extra", dayName);
            myIntent.putExtra("date", dayNumber);
            myIntent.putExtra("mkey", mkey);
            myIntent.putExtra("ikey", iconSubsection);
            String def = typeDay + dayName;
            // Type plus name gives both the request code and the notification id. The same pair
            // replaces the earlier alarm and its extras. The int sum wraps on overflow.
            int id_notif = HASH_ADD + def.hashCode();
            myIntent.putExtra("id_notif", id_notif);

            PendingIntent pending = PendingIntent.getBroadcast(mActivity, id_notif, myIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            try {
                // RTC does not wake a sleeping device, and the system may defer delivery of set. A
                // scheduling failure is ignored and leaves no alarm.
                alarmManager.set(AlarmManager.RTC, lThisDay, pending);
            } catch (Exception ignored) {
            }
        }
    }
}
