/*
 * Turns an alarm broadcast scheduled by AlarmSet into a birthday or holiday notification.
 * onReceive checks the notification preferences, parses the date extra and fills the title and
 * message fields from string resources. It then builds the tap intent for MainMenu2 and the
 * builder, and posts either at once or after Fresco loads a picture. The builder, the messages and
 * notif_id are fields because sendNotification, which may run later in the image callback, reads
 * them. Every early return posts nothing.
 */
package com.melrelia.core.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.melrelia.core.activities.MainMenu2;
import com.melrelia.core.prefs.PrefsNotif;
import com.melrelia.core.model.ImageUtils;
import com.melrelia.humor.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
    static final String TAG = "MelreLiaAlarmReceiver";
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    NotificationCompat.BigPictureStyle notifCompat = null;
    private Bitmap image;
    private ImageUtils tf;
    private PrefsNotif prefsNotif;

    private Context mContext;
    private Resources mResources;

    private String packageName;
    /**
     * The value 0 also covers a package name that matches none of the four checks.
     */
    private int packageCode = 0;

    String TitlInLang, MessInLang1, MessInLang2, MessInLang3;
    int notif_id;
    Notification notification = null;

    /**
     * One channel, created on first use, carries every alarm notification.
     */
    static final String channelId = "channel_id_0";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mResources = mContext.getResources();
        notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Так различаем версии, каждая со своими правилами для поиска нужных открыток
        packageName = mContext.getPackageName();
        // The order of checks matters when a name contains several of these fragments: the first
        // match wins.
        if (packageName.contains("cards2"))
            packageCode = 1;
        else if (packageName.contains("buket"))
            packageCode = 3;
        else if (packageName.contains("congrat"))
            packageCode = 2;
        else if (packageName.contains("humor"))
            packageCode = 0;

        // Settings are read on every broadcast, so changes made after the alarm was set take
        // effect.
        loadPrefs();
        // A permNotif below 1 turns off every alarm notification, birthdays and holidays alike.
        if (prefsNotif.permNotif < 1) {
            return;
        }

        String InLang = Locale.getDefault().getLanguage();

        String action = intent.getAction(),
                extra = intent.getStringExtra("extra"),
                date = intent.getStringExtra("date"),
                key = intent.getStringExtra("ikey");


        int codeIcon, idSubsection = intent.getIntExtra("mkey", 0),
        year, month, day;
        // Falls back to 101 when the extra is missing. AlarmSet always supplies it.
        notif_id = intent.getIntExtra("id_notif", 101);
        // The date must hold year, month and day at fixed positions, as yyyy?MM?dd with any
        // single-character separators. A missing or shorter date throws, and the alarm is dropped
        // without a notification.
        try {
            year = Integer.parseInt(date.substring(0,4));
            month = Integer.parseInt(date.substring(5,7));
            day = Integer.parseInt(date.substring(8,10));
        } catch (Exception e) {
            return;
        }
        // Calendar months are zero-based, so the parsed month is lowered by one.
        Calendar cal = new GregorianCalendar(year, month - 1, day);
        // A numeric date with year, laid out for the device locale, is passed to every message
        // template.
        String sDate = DateUtils.formatDateTime(mContext, cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);

        String nKey;
        // Birthday alarms ignore the incoming mkey and ikey extras. Subsection and image are fixed
        // per app variant, and for packageCode 1 also per device language. Unlisted languages get
        // the same values as en.
        if (action.equals("Birthday")) {
            if (!prefsNotif.notifBirthday)
                return;
            String sRegardTitle, sRegardMess, sRegardMess2, sRegardMess3;

            sRegardTitle = mResources.getString(R.string.alarm_birthday_title);
            sRegardMess = mResources.getString(R.string.alarm_birthday_message);
            sRegardMess2 = mResources.getString(R.string.alarm_birthday_message2);
            sRegardMess3 = mResources.getString(R.string.alarm_birthday_message3);

            codeIcon = R.drawable.sym_birthday_mess;

            switch (packageCode) {
                case 0:
                    idSubsection = 1081;
                    key = "https://images.example/Gallery/220802/.thumb/dr07.jpg";
                    break;
                case 1:
                    if (InLang.equals("ru")) {
                        idSubsection = 663;
                        key = "https://images.example/Gallery/160910/DR0006.jpg";
                    } else if (InLang.equals("uk")) {
                        idSubsection = 663;
                        key = "https://images.example/Gallery/160910/.thumb/DR0006.jpg";
                    } else if (InLang.equals("en")) {
                        idSubsection = 9;
                        key = "https://images.example/Gallery/140403/.thumb/hb009.jpg";
                    } else if (InLang.equals("de")) {
                        idSubsection = 14;
                        key = "https://images.example/Gallery/160531/.thumb/g001.jpg";
                    } else if (InLang.equals("es")) {
                        idSubsection = 209;
                        key = "https://images.example/Gallery/160312/.thumb/esdr12.jpg";
                    } else if (InLang.equals("fr")) {
                        idSubsection = 207;
                        key = "https://images.example/Gallery/160310/.thumb/frdr42.jpg";
                    } else if (InLang.equals("pt")) {
                        idSubsection = 228;
                        key = "https://images.example/Gallery/160401/.thumb/ptdr12.jpg";
                    } else if (InLang.equals("it")) {
                        idSubsection = 285;
                        key = "https://images.example/Gallery/160508/.thumb/itdr101.jpg";
                    } else {
                        idSubsection = 9;
                        key = "https://images.example/Gallery/140403/.thumb/hb009.jpg";
                    }
                    break;
                case 2:
                    idSubsection = 251;
                    key = "https://images.example/Gallery/160418n/.thumb/dr011.jpg";
                    break;
                case 3:
                    idSubsection = 18;
                    key = "https://images.example/Gallery/140419/.thumb/b001.jpg";
                    break;
            }
            // For birthdays the tap intent carries the unformatted title template as nkey, while
            // holidays pass the day name.
            nKey = sRegardTitle;
            // Both sDate and extra go to every template, which may use either or both.
            TitlInLang = String.format(sRegardTitle, sDate, extra);
            MessInLang1 = String.format(sRegardMess, sDate, extra);
            MessInLang2 = String.format(sRegardMess2, sDate, extra);
            MessInLang3 = String.format(sRegardMess3, sDate, extra);
        }
        else {
            boolean isHollDay = false;
            // The action holds a one-letter day type followed by a two-letter language code. The
            // test alarm's action "ten", for example, yields type t and language en.
            String revType = action.substring(0, 1);
            String revLang = action.substring(1, 3);

            // There is no break, so when several entries share a code, the last one decides.
            for (int x = 0; x < prefsNotif.notifType.size(); x++) {
                if (prefsNotif.notifType.get(x).getKurz().equals(revType))
                    isHollDay = prefsNotif.notifType.get(x).getIson();
            }

            boolean isLanguage = false;
            for (int x = 0; x < prefsNotif.notifLang.size(); x++) {
                if (prefsNotif.notifLang.get(x).getKurz().equals(revLang))
                    isLanguage = prefsNotif.notifLang.get(x).getIson();
            }
            // A holiday needs its type on, its language on and the global notifAll switch on. A
            // code missing from either list counts as off.
            if (!isLanguage || !isHollDay) return;
            if (!prefsNotif.notifAll) return;

            String sRegardTitle, sRegardMess, sRegardMess2, sRegardMess3;

            sRegardTitle = mResources.getString(R.string.alarm_hollyday_title);
            sRegardMess = mResources.getString(R.string.alarm_hollyday_message);
            sRegardMess2 = mResources.getString(R.string.alarm_hollyday_message2);
            sRegardMess3 = mResources.getString(R.string.alarm_hollyday_message3);

            codeIcon = R.drawable.sym_action_mess;

            nKey = extra;
            TitlInLang = String.format(sRegardTitle, sDate, extra);
            MessInLang1 = String.format(sRegardMess, sDate, extra);
            MessInLang2 = String.format(sRegardMess2, sDate, extra);
            MessInLang3 = String.format(sRegardMess3, sDate, extra);
        }

        // The third message goes into the title and the ticker only.
        TitlInLang = TitlInLang + " " + MessInLang3;
        Intent notifyIntent = new Intent(mContext, MainMenu2.class);
        notifyIntent.putExtra("mkey", idSubsection);
        notifyIntent.putExtra("nkey", nKey);
        // A unique action keeps these PendingIntents from matching one another despite the shared
        // request code 0. Without FLAG_UPDATE_CURRENT, a match would reuse the earlier intent's
        // mkey and nkey.
        notifyIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent mainIntent = PendingIntent.getActivity(mContext, 0, notifyIntent,
                PendingIntent.FLAG_MUTABLE);

        String myTag = mResources.getString(R.string.pref_header_summary_notifications);
        // The lookup avoids rebuilding the channel on every alarm. Its visible name comes from the
        // notifications settings header string.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, myTag, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(mContext, channelId);
        builder.setContentIntent(mainIntent)
                .setLargeIcon(BitmapFactory.decodeResource(mResources, R.drawable.ic_launcher_web))
                .setSmallIcon(codeIcon)
                .setTicker(TitlInLang)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(TitlInLang)
                .setContentText(MessInLang1 + "\n" + MessInLang2);
        builder.setColor(mResources.getColor(R.color.cardstheme_color_accent));
        builder.setColorized(true);

        // Birthdays always set key. Holidays use the ikey extra, which may be null, and then post
        // without a picture.
        if (key != null) {
            // Requests the image path without the .thumb segment, so .../140403/.thumb/hb009.jpg
            // becomes .../140403/hb009.jpg.
            key = key.replace(".thumb/", "");
            ImageRequest imageRequest = ImageRequest.fromUri(key);
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
            // The notification is posted from the callback, on the main thread. A failed load
            // still posts it, without a picture. The broadcast stays open until then.
            final PendingResult pendingResult = goAsync();
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    sendNotification(bitmap);
                    pendingResult.finish();
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    sendNotification(null);
                    pendingResult.finish();
                }
            }, UiThreadImmediateExecutorService.getInstance());
        } else
            sendNotification(null);
    }

    /**
     * A loaded picture gives the expanded view a BigPictureStyle; otherwise it shows both messages
     * in a BigTextStyle. Posting with the same notif_id replaces an earlier notification for the
     * same day type and name.
     */
    private void sendNotification(Bitmap bitmap) {
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } else
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(MessInLang1 + "\n" + MessInLang2));

        notificationManager.notify(notif_id, builder.build());
    }


    /**
     * Keeps one PrefsNotif per receiver instance and reloads its values when the instance is
     * reused.
     */
    private void loadPrefs(){
        if (prefsNotif == null) prefsNotif = new PrefsNotif(mContext);
        else {
            prefsNotif.loadPrefs();
        }
    }
}
