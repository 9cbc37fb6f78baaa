package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's NotificationCompat under the shortened name the app's code
 * uses; its Builder is {@link c}, which hands on to the real NotificationCompat.Builder.
 */
public class ab {

    public static class c extends NotificationCompat.Builder {
        public c(Context context, String channelId) {
            super(context, channelId);
        }

        /** setSmallIcon. */
        public c a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        /** setOngoing. */
        public c a(boolean ongoing) {
            setOngoing(ongoing);
            return this;
        }

        /** setAutoCancel. */
        public c b(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        /** setPriority. */
        public c b(int priority) {
            setPriority(priority);
            return this;
        }

        /** setContent. */
        public c a(RemoteViews views) {
            setContent(views);
            return this;
        }

        /** setContentIntent. */
        public c a(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        /** build. */
        public Notification a() {
            return build();
        }
    }
}
