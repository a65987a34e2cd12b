/*
 * Drives the small home-screen widget: every broadcast this provider receives refreshes all of its
 * widget instances, each rebuilt through SmallWidgetViewsBuilder from that widget's stored
 * settings. When the host reports a new size, the stored vertical flag can flip, and the widget is
 * then rebuilt with the other layout. Deleting widgets removes their stored preferences.
 */
package pl.melsavo.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import pl.melsavo.app.activities.MelsavoWidgetSmallConfActivity;

public class MelsavoWidgetProviderSmall extends AppWidgetProvider {

    static boolean widgetVertical = false;

    /**
     * Builds the views of the widget and updates them for display.
     * @param context The context
     * @param appWidgetManager The widget manager
     * @param appWidgetId The widget id
     */

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // The builder leaves its views null when no settings are stored for the id, so such a
        // widget gets no update.
        RemoteViews views = new SmallWidgetViewsBuilder(context, appWidgetId).getViews();

        if(views != null) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Bundle.getInt returns 0 for a missing key; the host reports these sizes in dp.
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight= newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight= newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        boolean[] visibility = MelsavoWidgetSmallConfActivity.loadWidgetVisibility(appWidgetId, context);

        if (visibility != null) {

            // Index 4 holds the vertical flag, the same index the builder uses to choose the
            // vertical layout.
            boolean vert = visibility[4];

            // A vertical widget that is wider than 64 and at most 60 high switches to horizontal,
            // for example 120x50; sizes that fit neither case keep the current layout.
            if (vert && minWidth > 64 && minHeight <= 60) {

                SharedPreferences prefs = context.getSharedPreferences("pl.melsavo.app_widgets", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("WIDGET_VERTICAL_"+appWidgetId, false);
                // commit() writes synchronously, so the flag is stored before the views are
                // rebuilt below.
                editor.commit();

                RemoteViews views = new SmallWidgetViewsBuilder(context, appWidgetId).getViews();
                appWidgetManager.updateAppWidget(appWidgetId, views);

            } else if (!vert && minHeight > 60 && minWidth <= 64) {

                // Reached for a horizontal widget that is taller than 60 and at most 64 wide, for
                // example 60x110; it is switched to the vertical layout.
                SharedPreferences prefs = context.getSharedPreferences("pl.melsavo.app_widgets", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("WIDGET_VERTICAL_"+appWidgetId, true);
                editor.commit();

                RemoteViews views = new SmallWidgetViewsBuilder(context, appWidgetId).getViews();
                appWidgetManager.updateAppWidget(appWidgetId, views);

            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Each deleted id's stored settings are removed so that they do not outlive the widget.
        for (int widgetId : appWidgetIds) {
            MelsavoWidgetSmallConfActivity.removeWidgetPreferences(widgetId, context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to the callbacks above; after that,
        // every widget of this provider is refreshed whatever the intent's action, including after
        // a delete.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(),MelsavoWidgetProviderSmall.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Updates every widget of this provider.
     * @param context The context
     * @param appWidgetManager The widget manager
     * @param appWidgetIds The widget ids
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
