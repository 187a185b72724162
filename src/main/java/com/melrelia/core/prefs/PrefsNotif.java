package com.melrelia.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrelia.humor.MainApplication;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The notification settings, kept in MainApplication.APP_PREFERENCES: the switches, the time of
 * the reminders, the permission flag and which holiday types and languages are wanted.
 */
public class PrefsNotif {
    static final String[] TYPES = {"t", "r", "p", "o"};
    static final String[] LANGS = {"ru", "en", "de", "es", "fr", "pt", "it"};

    public boolean notifAll, notifBirthday;
    public long notifTime;              // today at notifTimeHours:notifTimeMinuts
    public int notifTimeHours, notifTimeMinuts;
    public int permNotif;               // 1 = notifications allowed
    public ArrayList<Item> notifType = new ArrayList<>();
    public ArrayList<Item> notifLang = new ArrayList<>();

    private final SharedPreferences sPref;

    /** A holiday type or language by its short code, on or off. */
    public static class Item {
        private final String kurz;
        private boolean ison;

        Item(String kurz, boolean ison) {
            this.kurz = kurz;
            this.ison = ison;
        }

        public String getKurz() { return kurz; }
        public boolean getIson() { return ison; }
        public void setIson(boolean ison) { this.ison = ison; }
    }

    public PrefsNotif(Context context) {
        sPref = context.getSharedPreferences(MainApplication.APP_PREFERENCES, Context.MODE_PRIVATE);
        loadPrefs();
    }

    public void loadPrefs() {
        notifAll = sPref.getBoolean("notif_all", true);
        notifBirthday = sPref.getBoolean("notif_birthday", true);
        notifTimeHours = sPref.getInt("notif_time_hours", 10);
        notifTimeMinuts = sPref.getInt("notif_time_minuts", 0);
        permNotif = sPref.getInt("perm_notif", 1);
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, notifTimeHours);
        now.set(Calendar.MINUTE, notifTimeMinuts);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        notifTime = now.getTimeInMillis();
        notifType = loadItems("notif_type_", TYPES);
        notifLang = loadItems("notif_lang_", LANGS);
    }

    private ArrayList<Item> loadItems(String key, String[] codes) {
        ArrayList<Item> items = new ArrayList<>();
        for (String code : codes) {
            items.add(new Item(code, sPref.getBoolean(key + code, true)));
        }
        return items;
    }

    public void savePrefs() {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean("notif_all", notifAll);
        ed.putBoolean("notif_birthday", notifBirthday);
        ed.putInt("notif_time_hours", notifTimeHours);
        ed.putInt("notif_time_minuts", notifTimeMinuts);
        ed.putInt("perm_notif", permNotif);
        for (Item item : notifType) ed.putBoolean("notif_type_" + item.getKurz(), item.getIson());
        for (Item item : notifLang) ed.putBoolean("notif_lang_" + item.getKurz(), item.getIson());
        ed.apply();
    }
}
