package com.melrelia.core.model;

import com.melrelia.core.prefs.PrefsNotif;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A day of the year for a reminder. Birthday() is now; Birthday(date, prefs) reads "yyyy/MM/dd"
 * (iDay stays 0 when it can't) and takes the reminder's hour and minute from the prefs.
 */
public class Birthday {
    public int iDay;
    private int iMonth, iHour, iMinute;
    public long lMillis;

    public Birthday() {
        lMillis = System.currentTimeMillis();
    }

    public Birthday(String date, PrefsNotif prefsNotif) {
        iHour = prefsNotif.notifTimeHours;
        iMinute = prefsNotif.notifTimeMinuts;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            format.setLenient(false);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(date));
            iMonth = cal.get(Calendar.MONTH) + 1;
            iDay = cal.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            iDay = 0;
        }
    }

    /**
     * Sets lMillis to the next such month and day at the reminder's time, at or after now.
     */
    public void setNextBirthday(Birthday now) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now.lMillis);
        cal.set(Calendar.MONTH, iMonth - 1);
        cal.set(Calendar.DAY_OF_MONTH, iDay);
        cal.set(Calendar.HOUR_OF_DAY, iHour);
        cal.set(Calendar.MINUTE, iMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() < now.lMillis) {
            cal.add(Calendar.YEAR, 1);
        }
        lMillis = cal.getTimeInMillis();
    }
}
