/*
 * Keeps app-wide state on the Application object so screens can share it: language choice,
 * catalogue depth, the current image, loaded sections, calendar events, interstitial ad counting,
 * a vote value and a saved page key. onCreate caches the context and resources, resets the level
 * to 0, records the device language and initializes Fresco. Language codes go in through
 * setLangArrayCodes and are matched by position, so that call must come before getDevCurLangInt.
 * Birthdays are sorted when set, then merged with holidays into one shared static list by
 * getCalEvents. Only the vote value is persisted, in the "mysettings" preferences; everything else
 * lasts only as long as the process.
 */
package com.melrelia.humor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.melrelia.core.model.ItemCalendarEvent;
import com.melrelia.core.model.ItemSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MainApplication extends MultiDexApplication {
    public final static String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_VOTE = "vote";
    public static final String APP_PREFERENCES_BIRDHDATE_SAVE = "birthdays";
    
    static final String TAG = "MelreLiaMainAplication";

    private Context mContext;
    private Resources mResources;

    private static final int LANG_RU = 0;
    private static final int LANG_EN = 1;
    private static final int LANG_DE = 2;
    private static final int LANG_ES = 3;
    private static final int LANG_FR = 4;
    private static final int LANG_PR = 5;
    private static final int LANG_IT = 6;

    private String curLang = "ru";
    // Номер текущего языка (по умолчанию - русский)
    private int cLang = LANG_RU;

    /**
     * isNextInterstitial returns false whenever this is 0, before any counting happens.
     */
    public int recView = 0; // 0 = реклама отлючена полностью
    public int recViewBann = 1;
    public int recViewIntr = 1; // 1 - вести счетчик показов интерстициала
    public int recViewAdbd = 1;

    private int recInterstCount = 0; // счетчик заходов для интерстициала
    public int recInterstCountMax = 1; // при достижении этого значения счетчик сбрасывается

    private String [] arrLangCode = null; // массив кодов языков
    private String [] arrLangName = null; // массив текстовых названий языков
    private int curLevel = 0; // текущий уровень каталога

    private ArrayList<ItemSection> sections; // массив секций
    private int curMimg;
    private String curURLimg;

    private String[] notifLangCodes,notifLangNames,notifTypeCodes,notifTypeNames;
    /**
     * These lists are static, so they are shared by every caller. getCalEvents clears and refills
     * this same list on each call, which means a list returned earlier changes too.
     */
    private static ArrayList<ItemCalendarEvent> calEvents = new ArrayList<ItemCalendarEvent>();
    private static ArrayList<ItemCalendarEvent> calHollydays,calBirthdays;

    // язык устройства
    private String curDevLangString = "ru";
    private int curDevLangInt = LANG_RU;

    private String[] arrUrlBase = null;
    private String curUrlBase = null;
    private int curUrlBaseIndex = 0;

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        mResources = mContext.getResources();

        setLevel(0);
        // The device language is read only once, when the process starts, as a bare language code
        // such as "ru". getDevCurLangInt later matches it against arrLangCode.
        curDevLangString = Locale.getDefault().getLanguage();
        super.onCreate();

        // Fresco is initialized after super.onCreate and must be ready before any Fresco view or
        // image request is used.
        Fresco.initialize(this);

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    public void setLangArrayCodes(String[] codes) { arrLangCode=codes; }
    public void setLangArrayNames(String[] names) { arrLangName=names; }
    public void setCurLang(String clang) {
        curLang = clang;
        cLang = -1; // по умолчанию
        // LANG_EN is the fallback both with no code list and with no match. clang must not be
        // null.
        if (arrLangCode==null) {cLang=LANG_EN;return;} // список языков еще не задан
        // The loop stops at the first match, so if a code appears twice the earlier index wins.
        // With codes {"ru","en","de"}, "de" gives 2 and "pt" falls back to 1.
        for (int i=0; i< arrLangCode.length && cLang <0; i++) {
            if (clang.equals(arrLangCode[i])) cLang=i;
        }
        if (cLang<0) cLang=LANG_EN;
    }
    public String getCurLang() { return curLang; }

    public String getDevCurLangString() { return curDevLangString; }
    /**
     * arrLangCode must already be set, because this method does not check it for null. The index
     * is worked out again on every call from the device language saved in onCreate.
     */
    public int getDevCurLangInt() {
        curDevLangInt = -1; // по умолчанию
        for (int i=0; i< arrLangCode.length && curDevLangInt <0; i++) {
            if (curDevLangString.equals(arrLangCode[i])) {curDevLangInt=i;}
        }
        if (curDevLangInt <0) curDevLangInt =LANG_EN;
        return curDevLangInt;
    }

    public void nextLevel() {curLevel++;}
    public int getLevel() {return curLevel;}
    public void setLevel(int cl) {curLevel=cl;}

    public int voteLoadPrefs() {
        SharedPreferences sPref = mContext.getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        int v=0;
        // If the key has never been saved, the result is 0.
        if (sPref.contains(APP_PREFERENCES_VOTE)) {
            v = sPref.getInt(APP_PREFERENCES_VOTE, 0);
        }
        return v;
    }
    public void voteSavePrefs(int v) {
        SharedPreferences sPref = mContext.getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(APP_PREFERENCES_VOTE, v);
        // apply returns at once and writes to disk in the background, so voteLoadPrefs in the same
        // process already sees the new value.
        ed.apply();
    }


    public void setCurImage(int mimg,String urlimg) {
        curMimg=mimg;
        curURLimg=urlimg;
    }
    public int getCurMimage() {return curMimg;}
    public String getCurURLimage() {return curURLimg;}

    public void setSections(ArrayList<ItemSection> src) { sections = src; }
    public ArrayList<ItemSection> getSections() { return sections; }
    public void setHollydays(ArrayList<ItemCalendarEvent> src) { calHollydays = src; }
    /**
     * The list passed in is sorted in place and kept, not copied, so the caller's list is
     * reordered too. It must not be null.
     */
    public static void setBirthdays(ArrayList<ItemCalendarEvent> src) {
        calBirthdays = src;
        // СОРТИРОВКА календаря по дате
        Collections.sort(calBirthdays, new Comparator<ItemCalendarEvent>() {
            @Override
            public int compare(ItemCalendarEvent a, ItemCalendarEvent b) {
                return a.getDate().compareTo(b.getDate());
            }
        });
    }
    /**
     * Merges two lists that are taken to be in ascending devn order. Holidays are not sorted here.
     * An exhausted list reads as "9999/99/99", so the other list wins until both run out. When
     * values are equal the birthday goes first. With holidays {B,D} and birthdays {A,C}, the
     * result is A,B,C,D.
     */
    public static ArrayList<ItemCalendarEvent> getCalEvents() {
        int dcount=0,bcount=0;
        if (calHollydays!=null) dcount = calHollydays.size();
        if (calBirthdays!=null) bcount = calBirthdays.size();
        calEvents.clear();
        int d=0,b=0;
        String dd,bb;
        // Все Даты Событий, А ТАКЖЕ Дни Рождения друзей выстраиваются ПО ДАТЕ следующим образом

        while (d < dcount || b< bcount) {
            dd = "9999/99/99";
            if (d < dcount) dd = calHollydays.get(d).devn;
            bb = "9999/99/99";
            if (b < bcount) bb = calBirthdays.get(b).devn;
            if (bb.compareTo(dd) <= 0) {
                /* передаем URI на картинку*/
                if (b < bcount) calBirthdays.get(b).uevn = Uri.parse("res:/" + R.drawable.birsday);
                calEvents.add(calBirthdays.get(b));
                b++;
            } else {
                if (d < dcount) calEvents.add(calHollydays.get(d));
                d++;
            }
        }

        return calEvents;
    }

    /**
     * The list object itself is emptied, so any reference obtained earlier from getSections also
     * becomes empty. System.gc is only a hint to the runtime.
     */
    public void clearSections() {
        if (sections != null) {
            sections.clear();
            sections = null;
            System.gc();
        }
    }

    public boolean isNextInterstitial() {
        if (recView == 0) return false;
        // With ads on and no counting, the result is always true.
        boolean ret = true;
        // The counter wraps to zero on reaching the max, and only then is the result true. With a
        // max of 3, successive calls leave it at 1, 2, 0. With a max of 1 it stays at 0.
        if (recViewIntr==1) {
            recInterstCount++;
            if (recInterstCount == recInterstCountMax) recInterstCount = 0;
            ret = recInterstCount == 0;
        }
        // Logged on every counted or uncounted call once ads are on, using the class tag.
        Log.i(TAG, "End isNextInter: recInterstCount="+recInterstCount +" recInterstCountMax="+recInterstCountMax + " ret="+ret +" recViewIntr="+recViewIntr);
        return ret;
    }

    public String getCurUrlBase() {
        return mResources.getString(R.string.url_base);
    }

    /**
     * It returns the same resource string as getCurUrlBase, so callers that retry get the same
     * base address.
     */
    public String getNextUrlBase() {
        // пока возвращает тот же базовый адрес
        return mResources.getString(R.string.url_base);
    }

    // mkey текущей страницы сохранения
    private int save_mkey=0;
    /**
     * The key is held only in memory and resets to 0 when the process is recreated.
     */
    public void saveCurMkey(int save_mkeyL) {
        save_mkey = save_mkeyL;
    }
    public int loadCurMkey() {
        return save_mkey;
    }
}
