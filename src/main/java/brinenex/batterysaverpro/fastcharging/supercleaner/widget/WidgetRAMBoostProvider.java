/*
 * Fills each placed widget with the current RAM usage and wires its button to a broadcast. The
 * static helpers let other code build that same broadcast and push new views to every instance.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver.MyBroadcastReceiver;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;

/**
 * Home-screen RAM boost widget: used RAM as a percentage and a gauge, plus a boost button. The
 * boost itself and its gauge animation run in MyBroadcastReceiver.
 */
public class WidgetRAMBoostProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Read once per update and shown on every instance.
        int percent = AppUtils.getMemoryUsagePercent(context);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ram_boots);
            // With a max of 100, the percentage maps straight onto the bar, which is not
            // indeterminate.
            views.setProgressBar(R.id.progress_widget_boost, 100, percent, false);
            views.setTextViewText(R.id.tv_widget_ram_percentage, percent + "%");
            // Every instance gets the same PendingIntent, since the request code and the intent
            // are equal.
            views.setOnClickPendingIntent(R.id.btn_widget_boost, getBoostPendingIntent(context));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Explicit broadcast to MyBroadcastReceiver, so it reaches the manifest receiver on O and later.
     */
    public static PendingIntent getBoostPendingIntent(Context context) {
        Intent intent = new Intent(context, MyBroadcastReceiver.class);
        // The receiver sees this string as the intent's action.
        intent.setAction("BATTERY_DOCTOR_WIDGET_BOOST");
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; FLAG_UPDATE_CURRENT
        // reuses an existing PendingIntent with this request code.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Pushes views to every placed instance of this widget.
     */
    public static void updateWidgetViews(Context context, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // updateAppWidget replaces each instance's whole layout, so the views passed in must be
        // complete, not a partial change.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetRAMBoostProvider.class)), views);
    }
}
