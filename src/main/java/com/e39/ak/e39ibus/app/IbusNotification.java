/*
 * Builds and posts an ongoing, non-clearable notification that opens MainActivity when tapped, and
 * removes it again by the same id. cancelNotification works only after showNotification has looked
 * up the notification manager.
 */
package com.e39.ak.e39ibus.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

public class IbusNotification extends Notification.Builder{

    Context context;
    /**
     * Used by both notify and cancel, so calling showNotification again replaces the earlier
     * notification.
     */
    int notificationId = 1;
    NotificationManager notificationManager;


    public IbusNotification(Context context) {
        super(context);
        this.context = context;
    }

    public void showNotification() {
            // create icon and title for the notification
            setSmallIcon(R.drawable.icon144);
            setLargeIcon(BitmapFactory.decodeResource(context.getResources(), 2131689472));
            setContentTitle(context.getString(R.string.app_name));
            setContentText(context.getString(R.string.text_app_is_running));

            // intent to open the app
            Intent intent = new Intent(context,MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
            // and update its intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            setContentIntent(pendingIntent);

            Notification notification = build(); // build notification
            // The flags are ORed into the built Notification after build(), so they apply even
            // though the builder was never marked ongoing.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); //get notification manager
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notification); // show notification
            }
    }

    /**
     * Does nothing if showNotification never ran, because the manager is obtained only there.
     */
    void cancelNotification() {
        if (notificationManager != null) {
        notificationManager.cancel(notificationId);
    }
    }
}
