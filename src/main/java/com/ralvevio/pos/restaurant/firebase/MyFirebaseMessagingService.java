/*
 * Turns incoming Firebase data messages into local notifications. A notification is posted only
 * when the data payload has both a "title" and a "message" entry.
 */
package com.ralvevio.pos.restaurant.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralvevio.pos.restaurant.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages without a data payload, such as notification-only messages, are skipped
        // entirely.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
                Log.d("POS_" + getClass().getSimpleName(), data.toString());
            try {
                // The map is copied into a JSONObject, so each string value can be read by key.
                JSONObject jsonObject = new JSONObject(data);
                String title = null;
                // The has() checks keep getString from throwing when a key is missing, so a
                // message with only one of the two fields is dropped quietly.
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }
                String message = null;
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }

                if (title != null && message != null) {
                    displayNotification(title, message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void displayNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative. A new id for each message stops a later notification from replacing an earlier
        // one.
        int notificationId = (int) System.currentTimeMillis();
        Uri defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon))
                .setContentTitle(title)
                .setGroup(getString(R.string.app_name))
                .setContentText(message)
                .setPriority(Notification.PRIORITY_MAX)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setSound(defaultSoundUri)
                .setLights(Color.BLUE, 3000, 3000)
                .setShowWhen(true);

        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }
}
