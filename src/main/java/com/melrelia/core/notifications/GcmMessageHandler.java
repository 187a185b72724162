/*
 * Turns a GCM message's title and message extras into a notification that opens MainMenu2,
 * preferring extras suffixed with the device language. IntentService runs onHandleIntent on a
 * worker thread one intent at a time. Each intent ends by releasing the wake lock taken by
 * GcmBroadcastReceiver.
 */
package com.melrelia.core.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melrelia.core.activities.MainMenu2;

import com.melrelia.humor.R;

import java.util.Locale;

/**
 * Handles an incoming GCM message and shows it as a notification,
 * then calls {@code completeWakefulIntent()} to release the wake lock.
 */

public class GcmMessageHandler extends IntentService {

    String mes;
    String tit;
    /**
     * Created in onCreate, which runs on the main thread, so it posts to the main looper.
     */
    private Handler handler;
    /**
     * A fixed id, so each new message replaces the notification shown for the previous one.
     */
    private static final int NOTIFY_ID = 1;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        gcm.getMessageType(intent);


        mes = data.getString("message");
        tit = data.getString("title");

        // Missing values become empty strings, so a message without text skips the notification
        // while the wake lock is still released below.
        if (mes == null)
            mes = "";
        if (tit == null)
            tit = "";

        if (mes != null && !mes.isEmpty()) {
            String InLang = Locale.getDefault().getLanguage();
            // Language extras such as message_de take priority, and each falls back to its plain
            // key on its own, so a translated title can pair with a default message.
            String mesInLang = data.getString("message_" + InLang);
            String titInLang = data.getString("title_" + InLang);
            if (mesInLang == null) mesInLang = mes;
            if (titInLang == null) titInLang = tit;

            final Resources resources = getResources();

            Intent notifyIntent = new Intent(this, MainMenu2.class);
            // Request code 0 without an update flag reuses one PendingIntent for every message.
            // The intent carries no extras, so nothing differs between messages.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                    PendingIntent.FLAG_MUTABLE);

            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.sym_action_mess)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    .setTicker(titInLang)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setContentTitle(titInLang)
                    .setContentText(mesInLang);
            // getNotification is the older name for build().
            Notification notification = mBuilder.getNotification();
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFY_ID, notification);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
