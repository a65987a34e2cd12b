/*
 * Builds the RemoteViews for one small widget from six stored booleans: indexes 0 to 3 and 5 show
 * or hide the parking, transport, long-transport, history and favorites buttons, and index 4 picks
 * the vertical layout. Each button gets a PendingIntent that opens LoginActivity with a
 * WITH_ACTION extra whose value differs per button. The intents live in static fields, so every
 * build overwrites those of earlier builds. When no settings exist, getViews returns null and
 * widgetId stays -1.
 */
package pl.melsavo.app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import app.persistence.UserSession;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MelsavoWidgetSmallConfActivity;

public class SmallWidgetViewsBuilder {

    private static PendingIntent parkingPendingIntent;
    private static PendingIntent transportPendingIntent;
    private static PendingIntent longTransportPendingIntent;
    private static PendingIntent historyPendingIntent;
    private static PendingIntent favoritesPendingIntent;
    private RemoteViews views;

    private static Intent parkingIntent;
    private static Intent transportIntent;
    private static Intent longTransportIntent;
    private static Intent historyIntent;
    private static Intent favoritesIntent;

    private int widgetId = -1;

    public SmallWidgetViewsBuilder(Context context, int appWidgetId) {

        boolean[] settings = MelsavoWidgetSmallConfActivity.loadWidgetVisibility(appWidgetId, context);

        if (settings != null) {

            this.widgetId = appWidgetId;

            // GONE removes a hidden button from the layout, so the visible buttons take its space
            // instead of leaving a gap.
            int parkingVisibility = settings[0] ? View.VISIBLE : View.GONE;
            int transpVisibility = settings[1] ? View.VISIBLE : View.GONE;
            int transpLongVisibility = settings[2] ? View.VISIBLE : View.GONE;
            int histVisibility = settings[3] ? View.VISIBLE : View.GONE;
            int favVisibility = settings[5] ? View.VISIBLE : View.GONE;

            if (settings[4]) {
                views = new RemoteViews(context.getPackageName(), R.layout.melsavo_widget_small_vertical);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.melsavo_widget_small);
            }

            views.setViewVisibility(R.id.widget_container, View.VISIBLE);
            views.setImageViewResource(R.id.widget_parking_button, 0);
            views.setViewVisibility(R.id.widget_parking_button, parkingVisibility);
            views.setViewVisibility(R.id.widget_transport_button, transpVisibility);
            views.setViewVisibility(R.id.widget_long_transport_button, transpLongVisibility);
            views.setViewVisibility(R.id.widget_tickets_history_button, histVisibility);
            views.setViewVisibility(R.id.widget_favorite_tickets_button, favVisibility);

            // The intents must exist before bindClickListeners, which attaches the static
            // PendingIntents to the views.
            createIntents(context);
            bindClickListeners(MelsavoWidgetProviderSmall.widgetVertical);

        }

    }

    private void createIntents(Context context) {

        UserSession.getUserWithToken(context);

        // All five intents target the same activity; only the WITH_ACTION extra differs.
        parkingIntent = new Intent(context, LoginActivity.class);
        transportIntent = new Intent(context, LoginActivity.class);
        longTransportIntent = new Intent(context, LoginActivity.class);
        historyIntent = new Intent(context, LoginActivity.class);
        favoritesIntent = new Intent(context, LoginActivity.class);

        parkingIntent.putExtra("WITH_ACTION", "START_WITH_PARKING");
        transportIntent.putExtra("WITH_ACTION", "START_WITH_PUBLIC_TRANSPORT");
        longTransportIntent.putExtra("WITH_ACTION", "START_WITH_LDT");
        historyIntent.putExtra("WITH_ACTION", "START_WITH_HISTORY");
        favoritesIntent.putExtra("WITH_ACTION", "START_WITH_FAVORITES");

        // Intents that differ only in extras count as equal for PendingIntent matching, so
        // distinct request codes keep the five PendingIntents apart; FLAG_IMMUTABLE stops others
        // from filling in or changing the wrapped intent.
        parkingPendingIntent = PendingIntent.getActivity(context, 13131313,
                parkingIntent, PendingIntent.FLAG_IMMUTABLE);
        transportPendingIntent = PendingIntent.getActivity(context, 13131413,
                transportIntent, PendingIntent.FLAG_IMMUTABLE);
        longTransportPendingIntent = PendingIntent.getActivity(context, 13131513,
                longTransportIntent, PendingIntent.FLAG_IMMUTABLE);
        historyPendingIntent = PendingIntent.getActivity(context, 13131613,
                historyIntent, PendingIntent.FLAG_IMMUTABLE);
        favoritesPendingIntent = PendingIntent.getActivity(context, 13131713,
                favoritesIntent, PendingIntent.FLAG_IMMUTABLE);

    }

    /**
     * Null when the widget has no stored settings.
     */
    public RemoteViews getViews() {
        return views;
    }

    /**
     * Both layouts use the same button ids, so one set of bindings serves either layout.
     */
    void bindClickListeners(boolean vertical)  {

        views.setOnClickPendingIntent(R.id.widget_parking_button , parkingPendingIntent);
        views.setOnClickPendingIntent(R.id.widget_transport_button , transportPendingIntent);
        views.setOnClickPendingIntent(R.id.widget_long_transport_button , longTransportPendingIntent);
        views.setOnClickPendingIntent(R.id.widget_tickets_history_button , historyPendingIntent);
        views.setOnClickPendingIntent(R.id.widget_favorite_tickets_button , favoritesPendingIntent);

    }

}
