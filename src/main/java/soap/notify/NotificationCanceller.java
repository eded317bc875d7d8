/*
 * Removes every notification this app has posted, using the system notification manager.
 */
package soap.notify;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Cancels all the notifications
 */
public class NotificationCanceller {

    public static void cancelNotifications(Context context)
    {
        ((NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
