/*
 * Handles Firebase Cloud Messaging callbacks. A new token is logged and saved through
 * GCMUtils.register together with the app version. Every incoming message, whatever its data,
 * shows the same fixed "updates" notification built from string resources. Tapping that
 * notification opens SyncActivity with the saved language, category id and product id when all
 * three are present, and SplashPageActivity otherwise.
 */
package com.zensalio.kitchenapp.base.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.base.gcm.GCMUtils;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.main.activity.SplashPageActivity;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.sync.activity.SyncActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmNotificationService extends FirebaseMessagingService {

    private static final String TAG = FcmNotificationService.class.getName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "Fcm Token: " + token);
        // Failures are caught and logged inside registerToken, so a bad token never escapes this
        // callback.
        registerToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // The payload does not shape the notification; it is only written to the log afterwards.
        sendNotification(getString(R.string.notification_updates_title), getString(R.string.notification_updates_message));
        Log.i(TAG, "Received: " + message.getData().toString());
    }


    private void registerToken(String regid) {
        try {
            // register throws for a null or empty token; the catch only logs it, and the
            // previously stored id stays in the preferences.
            GCMUtils.register(getApplicationContext(), PrefManager.getInstance().getSharedPreferences(), regid);
        } catch (Exception ce) {
            Log.e(TAG, "Error during Fcm Token registration:", ce);
        }
    }

    private void sendNotification(String title, String message) {
        NotificationManagerCompat notifyManager;
        notifyManager = NotificationManagerCompat.from(this);
        Intent intent = getSyncActivityIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is reused for every message. Because extras are not part of PendingIntent
        // matching, an existing matching PendingIntent is returned as it stands rather than
        // rebuilt.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MainApplication.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(message);
        builder.setStyle(bigStyle);
        builder.setContentText(message);
        builder.setContentIntent(pIntent);

        if (notifyManager != null) {
            // A fixed id means each new message replaces the previous notification instead of
            // adding another.
            int notificationId = 98340;
            notifyManager.notify(notificationId, builder.build());
        }
    }

    public Intent getSyncActivityIntent() {

        // Both managers are reloaded before their values are read.
        PrefManager.getInstance().load();
        LocaleManager.getInstance().load();
        final String productCategoryId = PrefManager.getInstance().getProductCategoryId();
        final String productId = PrefManager.getInstance().getProductId();
        final String language = LocaleManager.getInstance().getAppLocale();
        // If any one of the three values is null or empty, the tap opens the splash screen
        // instead.
        boolean parametrIsAbsent = TextUtils.isEmpty(productCategoryId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(language);

        Intent intent = null;

        if (parametrIsAbsent) {
            intent = new Intent(this, SplashPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, SyncActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The extras use short keys that the receiving activity has to read under exactly
            // these names.
            intent.putExtra("EL", language);
            intent.putExtra("EPC", productCategoryId);
            intent.putExtra("EPI", productId);
            intent.putExtra("BADA", false);
            intent.putExtra("EFSMA", true);
        }

        return intent;
    }
}
