/*
 * Shows and edits notification preferences held in PrefsNotif. onCreate loads two copies of the
 * stored preferences, and setupUI binds the switches, checkboxes and time label and fills them
 * from the first copy. The time label is the only place the chosen time lives between the picker
 * and saving, and it is always in zero-padded HH:mm form, which setTime and updatePrefs parse
 * back. Each onPause copies every control into the second copy and saves it, while the first copy
 * stays as loaded so onTimeSet can compare against it. The activity result becomes RESULT_OK only
 * after a picked time differs from the loaded one.
 */
package com.melrelia.core.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.melrelia.core.prefs.PrefsNotif;
import com.melrelia.humor.MainApplication;
import com.melrelia.humor.R;

import java.util.Calendar;

/**
 * Locked to portrait; the act_prefs layout must provide every view id that setupUI looks up, since
 * each one is dereferenced directly.
 */
public class ActPrefs extends AppCompatActivity {

    static final String TAG = "MelreLiaPrefs";

    /**
     * These are two separately loaded instances: oldPrefsNotif fills the controls and supplies the
     * baseline time, and newPrefsNotif receives the edits and is the one saved.
     */
    private PrefsNotif oldPrefsNotif,newPrefsNotif;
    private Activity mActivity;
    private static Resources mResources;
    private Context mContext;
    private MainApplication mApplication;
    private Toolbar mToolbar;
    private String packageName;
    /**
     * Chooses which cards setupUI hides; it stays 0 when the package name matches none of the
     * checks in onCreate.
     */
    private int packageCode = 0;
    private SwitchCompat notif_all,notif_birthday;
    private AppCompatCheckBox notif_type_tradl,notif_type_relig,notif_type_profs,notif_type_other;
    private AppCompatCheckBox notif_lang_ru,notif_lang_en,notif_lang_de,notif_lang_es,notif_lang_fr,notif_lang_pt,notif_lang_it;
    private TextView notif_time;
    private TimePickerDialog td;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_prefs);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActivity = this;
        mApplication = (MainApplication) getApplicationContext();
        mContext = getApplicationContext();
        mResources = mContext.getResources();
        packageName = mContext.getPackageName();
        // The checks run in this order and the first match wins, so a name containing both
        // "cards2" and "humor" gets code 1.
        if (packageName.contains("cards2")) {
            packageCode = 1;
        } else if (packageName.contains("buket")) {
            packageCode = 3;
        } else if (packageName.contains("congrat")) {
            packageCode = 2;
        } else if (packageName.contains("humor")) {
            packageCode = 0;
        }

        // The default result is RESULT_CANCELED, so the caller sees canceled unless onTimeSet
        // later replaces it.
        Intent bundle = new Intent();
        setResult(Activity.RESULT_CANCELED, bundle);

        // loadPrefs must come first, because setupUI ends by calling updateUI(oldPrefsNotif),
        // which reads the loaded fields.
        loadPrefs();
        setupUI();
    }

    private void setupUI() {
        mToolbar = findViewById(R.id.prefs_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setSubtitle(mResources.getString(R.string.pref_header_summary_notifications));

        notif_all = findViewById(R.id.notif_all);
        notif_birthday = findViewById(R.id.notif_birthbays);
        notif_time = findViewById(R.id.notif_time);
        notif_type_tradl = findViewById(R.id.notif_type_tradl);
        notif_type_relig = findViewById(R.id.notif_type_relig);
        notif_type_profs = findViewById(R.id.notif_type_profs);
        notif_type_other = findViewById(R.id.notif_type_other);

        notif_lang_ru = findViewById(R.id.notif_lang_ru);
        notif_lang_en = findViewById(R.id.notif_lang_en);
        notif_lang_de = findViewById(R.id.notif_lang_de);
        notif_lang_es = findViewById(R.id.notif_lang_es);
        notif_lang_fr = findViewById(R.id.notif_lang_fr);
        notif_lang_pt = findViewById(R.id.notif_lang_pt);
        notif_lang_it = findViewById(R.id.notif_lang_it);
        // The enabled state of the dependent controls follows this switch live; CompoundButton
        // notifies only when the checked state actually changes.
        notif_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateUIchecked();
            }
        });
        CardView cardType = findViewById(R.id.card_type);
        CardView cardLang = findViewById(R.id.card_lang);
        // Code 3 hides both the type and language cards, codes 2 and 0 hide only the language
        // card, and code 1 shows both. Checkboxes on hidden cards are still filled and saved.
        if (packageCode==3) {
            cardType.setVisibility(View.GONE);
            cardLang.setVisibility(View.GONE);
        } else if (packageCode==2) {
            cardLang.setVisibility(View.GONE);
        } else if (packageCode == 0) {
            cardLang.setVisibility(View.GONE);
        }

        // Runs only after every view is bound, since updateUI dereferences all of them.
        updateUI(oldPrefsNotif);
    }

    private void loadPrefs() {
        oldPrefsNotif = new PrefsNotif(mContext);
        oldPrefsNotif.loadPrefs();
        newPrefsNotif = new PrefsNotif(mContext);
        newPrefsNotif.loadPrefs();
    }

    /**
     * Adding 100 and dropping the first digit zero-pads to two digits: hour 7 gives "107", then
     * "07"; hour 14 gives "114", then "14". Fields come from the default time zone, and the fixed
     * HH:mm layout is what setTime and updatePrefs slice with substring(0,2) and substring(3,5).
     */
    private String getTimeInText(Long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return String.valueOf(cal.get(Calendar.HOUR_OF_DAY)+100).substring(1)+":"+
               String.valueOf(cal.get(Calendar.MINUTE)+100).substring(1);
    }

    /**
     * Opens the 24-hour picker at the time currently shown, so "08:45" starts it at 8 and 45. The
     * public single-View signature is the form an android:onClick handler takes.
     */
    public void setTime(View view) {
        String timeInText1 = String.valueOf(notif_time.getText() );
        int hour1= Integer.parseInt(timeInText1.substring(0,2));
        int minute1= Integer.parseInt(timeInText1.substring(3,5));
        td = new TimePickerDialog(mActivity,R.style.CardsPreferencesActivityTheme, timeListener,hour1,minute1,true);
        td.show();
    }

    TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour1, int minute1) {
            // Uses the same zero-padding as getTimeInText: 5 minutes becomes "105", then "05", so
            // the label keeps its HH:mm form for later parsing.
            String hour = String.valueOf(hour1 + 100);
            String minute = String.valueOf(minute1 + 100);
            String time = hour.substring(1) + ":" + minute.substring(1);
            notif_time.setText(time);
            // The timestamp keeps today's date from Calendar.getInstance(), with only hour and
            // minute replaced and seconds and milliseconds cleared.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour1);
            calendar.set(Calendar.MINUTE, minute1);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Long currentTimeStamp = calendar.getTimeInMillis();
            long startTimeStamp = oldPrefsNotif.notifTime;
            int flag = RESULT_CANCELED;
            // The boxed Long and the primitive long compare by value through unboxing. Picking the
            // originally loaded time again sets the result back to RESULT_CANCELED.
            if (currentTimeStamp != startTimeStamp) {
                flag = RESULT_OK;
            }
            Intent bundle = new Intent();
            setResult(flag, bundle);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls to the default branch and is reported as handled without doing
        // anything.
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes the screen; saving happens in onPause.
            case android.R.id.home:
                finish();
                break;
            default:
                return true;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here, before the caller resumes and reads the preferences; views are still there.
        saveResult();
    }

    /**
     * Copies one PrefsNotif into the controls, matching list entries to checkboxes by their
     * getKurz() code. Entries with other codes are skipped, and a checkbox with no matching entry
     * keeps its layout state.
     */
    private void updateUI(PrefsNotif prefsNotif) {
        notif_all.setChecked(prefsNotif.notifAll);
        notif_birthday.setChecked(prefsNotif.notifBirthday);
        notif_time.setText(getTimeInText(prefsNotif.notifTime));

        for (int i = 0; i < prefsNotif.notifType.size(); i++ ) {
            if (prefsNotif.notifType.get(i).getKurz().equals("t")) {
                notif_type_tradl.setChecked(prefsNotif.notifType.get(i).getIson());
            } else if (prefsNotif.notifType.get(i).getKurz().equals("r")) {
                notif_type_relig.setChecked(prefsNotif.notifType.get(i).getIson());
            } else if (prefsNotif.notifType.get(i).getKurz().equals("p")) {
                notif_type_profs.setChecked(prefsNotif.notifType.get(i).getIson());
            } else if (prefsNotif.notifType.get(i).getKurz().equals("o")) {
                notif_type_other.setChecked(prefsNotif.notifType.get(i).getIson());
            }
        }

        for (int i = 0; i < prefsNotif.notifLang.size(); i++ ) {
            if (prefsNotif.notifLang.get(i).getKurz().equals("ru")) {
                notif_lang_ru.setChecked(prefsNotif.notifLang.get(i).getIson());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("en")) {
                notif_lang_en.setChecked(prefsNotif.notifLang.get(i).getIson());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("de")) {
                notif_lang_de.setChecked(prefsNotif.notifLang.get(i).getIson());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("es")) {
                notif_lang_es.setChecked(prefsNotif.notifLang.get(i).getIson());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("fr")) {
                notif_lang_fr.setChecked(prefsNotif.notifLang.get(i).getIson());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("pt")) {
                notif_lang_pt.setChecked(prefsNotif.notifLang.get(i).getIson());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("it")) {
                notif_lang_it.setChecked(prefsNotif.notifLang.get(i).getIson());
            }
        }

        // Called explicitly because setChecked on notif_all fires its listener only on a change,
        // so an unchanged switch would otherwise leave the dependent controls' enabled state
        // unset.
        updateUIchecked();
    }

    /**
     * Enables or disables every dependent control together based on notif_all, which itself stays
     * enabled; checked states are left untouched.
     */
    private void updateUIchecked() {
        if (notif_all.isChecked()) {
            notif_birthday.setEnabled(true);
            notif_time.setEnabled(true);
            notif_type_tradl.setEnabled(true);
            notif_type_profs.setEnabled(true);
            notif_type_relig.setEnabled(true);
            notif_type_other.setEnabled(true);
            notif_lang_ru.setEnabled(true);
            notif_lang_en.setEnabled(true);
            notif_lang_de.setEnabled(true);
            notif_lang_es.setEnabled(true);
            notif_lang_fr.setEnabled(true);
            notif_lang_pt.setEnabled(true);
            notif_lang_it.setEnabled(true);

        } else {
            notif_birthday.setEnabled(false);
            notif_time.setEnabled(false);
            notif_type_tradl.setEnabled(false);
            notif_type_profs.setEnabled(false);
            notif_type_relig.setEnabled(false);
            notif_type_other.setEnabled(false);
            notif_lang_ru.setEnabled(false);
            notif_lang_en.setEnabled(false);
            notif_lang_de.setEnabled(false);
            notif_lang_es.setEnabled(false);
            notif_lang_fr.setEnabled(false);
            notif_lang_pt.setEnabled(false);
            notif_lang_it.setEnabled(false);
        }
    }

    /**
     * Reads the controls back into prefsNotif, the reverse of updateUI. For example, "07:30"
     * parses to hours 7 and minutes 30, and notifTime becomes today at 07:30:00.000. Checkbox
     * states are copied even while disabled, so switching notif_all off still keeps the
     * selections.
     */
    private void updatePrefs(PrefsNotif prefsNotif) {
        String timeInText = String.valueOf(notif_time.getText() );
        prefsNotif.notifTimeHours = Integer.parseInt(timeInText.substring(0,2));
        prefsNotif.notifTimeMinuts = Integer.parseInt(timeInText.substring(3,5));
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY,prefsNotif.notifTimeHours);
        now.set(Calendar.MINUTE, prefsNotif.notifTimeMinuts);
        now.set(Calendar.SECOND,0);
        now.set(Calendar.MILLISECOND,0);
        prefsNotif.notifTime = now.getTimeInMillis();
        prefsNotif.notifAll = notif_all.isChecked();
        prefsNotif.notifBirthday = notif_birthday.isChecked();
        // Only entries whose code matches a checkbox are changed; all others keep the values
        // loaded from storage.
        for (int i = 0; i < prefsNotif.notifType.size(); i++) {
            if (prefsNotif.notifType.get(i).getKurz().equals("t")) {
                prefsNotif.notifType.get(i).setIson(notif_type_tradl.isChecked());
            } else if (prefsNotif.notifType.get(i).getKurz().equals("r")) {
                prefsNotif.notifType.get(i).setIson(notif_type_relig.isChecked());
            } else if (prefsNotif.notifType.get(i).getKurz().equals("p")) {
                prefsNotif.notifType.get(i).setIson(notif_type_profs.isChecked());
            } else if (prefsNotif.notifType.get(i).getKurz().equals("o")) {
                prefsNotif.notifType.get(i).setIson(notif_type_other.isChecked());
            }
        }
        for (int i = 0; i < prefsNotif.notifLang.size(); i++) {
            if (prefsNotif.notifLang.get(i).getKurz().equals("ru")) {
                prefsNotif.notifLang.get(i).setIson(notif_lang_ru.isChecked());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("en")) {
                prefsNotif.notifLang.get(i).setIson(notif_lang_en.isChecked());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("de")) {
                prefsNotif.notifLang.get(i).setIson(notif_lang_de.isChecked());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("es")) {
                prefsNotif.notifLang.get(i).setIson(notif_lang_es.isChecked());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("fr")) {
                prefsNotif.notifLang.get(i).setIson(notif_lang_fr.isChecked());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("pt")) {
                prefsNotif.notifLang.get(i).setIson(notif_lang_pt.isChecked());
            } else if (prefsNotif.notifLang.get(i).getKurz().equals("it")) {
                prefsNotif.notifLang.get(i).setIson(notif_lang_it.isChecked());
            }
        }

    }

    private void saveResult() {
        // The values are written into newPrefsNotif and saved from there, so oldPrefsNotif keeps
        // the state loaded at start for onTimeSet's comparison.
        updatePrefs(newPrefsNotif);
        // Each pause saves again from the current controls, so repeated pauses overwrite the
        // stored values with the latest state.
        newPrefsNotif.savePrefs();
    }
}
