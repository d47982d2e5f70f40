/*
 * Stand-in for the OneSignal 3 push SDK (com.onesignal), which no registry here serves.
 * The push service is the host: a delivered push is an Intent to this service with the extras
 * "title", "alert" and "additionalData" (a JSON object as text). The subclass sees it first in
 * onNotificationProcessing; when that returns false the SDK posts its own notification. Either
 * way displayNotification builds and posts a real notification through NotificationManager.
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {
    static final String CHANNEL_ID = "push";
    private static int lastNotificationId = 0;

    private OSNotificationReceivedResult currentResult;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        currentResult = new OSNotificationReceivedResult();
        currentResult.payload = new OSNotificationPayload();
        currentResult.payload.title = intent.getStringExtra("title");
        currentResult.payload.body = intent.getStringExtra("alert");
        String data = intent.getStringExtra("additionalData");
        try {
            currentResult.payload.additionalData = data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            currentResult.payload.additionalData = null;
        }
        if (!onNotificationProcessing(currentResult)) {
            displayNotification(new OverrideSettings());
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns nothing here; OneSignal 3 returns an OSNotificationDisplayedResult.
     */
    protected void displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(currentResult.payload.title)
                .setContentText(currentResult.payload.body);
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        manager.notify(++lastNotificationId, builder.build());
    }
}
