/*
 * Tests the app's background paths under Robolectric: reminder alarms and the notifications they
 * lead to, rescheduling after boot, the answer to a migration broadcast, widget configuration and
 * its buttons, the web page screen, and two older receivers. Alarms are read from the shadow
 * AlarmManager and fired by sending their PendingIntent. fire() then runs, by hand, the service
 * the receiver started and waits for a notification. The widget tests share configureWidget, which
 * hides two options on the configure screen and returns the widget id. Times are compared in whole
 * seconds, so milliseconds are dropped.
 */
package pl.melsavo.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import notification.scheduling.NotificationScheduler;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.activities.MelsavoWidgetSmallConfActivity;
import pl.melsavo.app.activities.NavigationWebViewClient;
import pl.melsavo.app.activities.WebViewActivity;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.fragments.public_transport.PublicTransportMainFragment;
import pl.melsavo.app.fragments.settings.MainHistoryFragment;
import pl.melsavo.app.model.notifications.ActiveParkingTicketNotificationModel;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.notification.NotificationService;
import pl.melsavo.app.widget.MelsavoWidgetProviderSmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melsavo.app.DormantFlow.app;
import static pl.melsavo.app.DormantFlow.notifications;

/** Reminders, the migration answer, the widget, the web page, the older receivers. */
public class DormantServicesTest extends AppTestCase {

    @Before
    public void allowExactAlarms() {
        // Runs before every test so that the code under test is allowed to set exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** Delivers a broadcast PendingIntent (an alarm firing) and runs the service it starts. */
    private void fire(PendingIntent operation) throws Exception {
        // Sending the PendingIntent delivers the broadcast as a firing alarm would; idling the
        // main looper then runs the receiver.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull("the alarm's receiver started no service", service);
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds NotificationService and
        // calls onStartCommand itself with the same intent, using start id 1.
        Robolectric.buildIntentService(NotificationService.class, service).create().get().onStartCommand(service, 0, 1);
        // The notification can be posted after onStartCommand returns, so the test waits until
        // there is at least one.
        waitUntil(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void n1ReminderAlarmShowsNotificationAndTapOpensTicket() throws Exception {
        TransportTicket ticket = new TransportTicket();
        ticket.setId(4321L);
        // The reminder is set one minute (60 000 ms) ahead.
        ticket.notificationTimeBeforeEnd = System.currentTimeMillis() + 60000;
        NotificationScheduler.scheduleNotification(app(), NotificationScheduler.createPublicTransportBeforeEndNotification(app(), ticket));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertNotNull("no reminder alarm set", alarm);
        // The alarm must fire at the ticket's reminder time; both values are cut to whole seconds.
        assertEquals(ticket.notificationTimeBeforeEnd / 1000, alarm.getTriggerAtMs() / 1000);
        fire(alarm.operation);

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("MELSAVO_NOTIFICATION", shown.getChannelId());
        assertEquals(app().getString(R.string.public_transport_notif_before_end), shadowOf(shown).getContentTitle().toString());

        // Logs in before the tap, so the main menu opened by the notification has a session.
        DormantFlow.session(this);
        shown.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), tap.getComponent().getClassName());
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, tap).setup().get();
        waitUntil(() -> menu.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PublicTransportMainFragment));
        PublicTransportMainFragment opened = (PublicTransportMainFragment) menu.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PublicTransportMainFragment).findFirst().get();
        // Reads NOT_VALIDATED_TICKET_FROM_HISTORY and falls back to the value under
        // NOT_VALIDATED_TICKET_FROM_PROVIDER, so the check passes whichever key carries id 4321.
        assertEquals(4321, opened.getArguments().getInt("NOT_VALIDATED_TICKET_FROM_HISTORY",
                opened.getArguments().getInt("NOT_VALIDATED_TICKET_FROM_PROVIDER")));
    }

    @Test
    public void n2BootReschedulesParkingReminders() {
        // The ticket ends one hour (3 600 000 ms) from now.
        long end = System.currentTimeMillis() + 3600000;
        ParkingTicket ticket = new ParkingTicket();
        ticket.setId(77L);
        ticket.setBasicName("Strefa A");
        ticket.setLicensePlate("ZG12345");
        ticket.setPrice(450L);
        ticket.setValidFromDate(NotificationScheduler.formatTimestamp(System.currentTimeMillis()));
        ticket.setValidToDate(NotificationScheduler.formatTimestamp(end));
        // Stores the ticket as active, so that the boot handling finds it.
        ActiveTicketsAccessor.getInstance(app()).addActiveTicket(app(), ticket);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms()).getScheduledAlarms();
        // One ticket gets two alarms, five minutes before the end (end − 300 000 ms) and at the
        // end; the times are sorted, so scheduling order does not matter.
        assertEquals(2, set.size());
        long[] times = set.stream().mapToLong(a -> a.getTriggerAtMs() / 1000).sorted().toArray();
        assertEquals((end - 300000) / 1000, times[0]);
        assertEquals(end / 1000, times[1]);

        // A ticket that has already ended gets no reminder after the next boot.
        shadowOf(alarms()).getScheduledAlarms().forEach(a -> alarms().cancel(a.operation));
        // The earlier alarms were cancelled so this boot's result is seen on its own; the ticket
        // is saved again, now ended a minute ago.
        ticket.setValidToDate(NotificationScheduler.formatTimestamp(System.currentTimeMillis() - 60000));
        ActiveTicketsAccessor.getInstance(app()).addActiveTicket(app(), ticket);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // An ended ticket gets no alarm at all.
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void n3MigrationBroadcastIsAnsweredWithDeviceId() {
        // Sets the device id that the answer is expected to carry back.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60");
        app().sendBroadcast(new Intent("pl.melsavo.app.intent.action.MIGRATION"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent answer = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "pl.melsavo.app.intent.action.MIGRATION_RESULT".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull("no migration result sent", answer);
        // The answer goes to the package named here and carries the device id in DEV_ID.
        assertEquals("pl.melsavo.android.pl.prod", answer.getPackage());
        assertEquals("5f3a9c1e7b2d4a60", answer.getStringExtra("DEV_ID"));

        // Any other action is ignored.
        int sent = shadowOf(app()).getBroadcastIntents().size();
        app().sendBroadcast(new Intent("pl.melsavo.app.intent.action.OTHER"));
        shadowOf(Looper.getMainLooper()).idle();
        // getBroadcastIntents also records the test's own OTHER broadcast, so exactly one more
        // entry means the receiver sent no answer.
        assertEquals(sent + 1, shadowOf(app()).getBroadcastIntents().size());
    }

    /** Places a widget on the home screen and configures it on the app's configure screen. */
    private int configureWidget(boolean vertical) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // createWidgets places one widget of this provider and layout and returns its id.
        int id = shadowOf(manager).createWidgets(MelsavoWidgetProviderSmall.class, R.layout.melsavo_widget_small, 1)[0];
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        MelsavoWidgetSmallConfActivity conf = Robolectric.buildActivity(MelsavoWidgetSmallConfActivity.class, configure).setup().get();
        ((CheckBox) conf.findViewById(R.id.checkbox_1)).performClick();   // no public transport
        ((CheckBox) conf.findViewById(R.id.checkbox_2)).performClick();   // no long-distance
        // The vertical option is chosen only when asked for; w2 keeps the default.
        if (vertical) {
            conf.findViewById(R.id.vertical_radiobutton).performClick();
        }
        conf.findViewById(R.id.button_ok).performClick();
        // Pressing OK finishes the screen with RESULT_OK and the widget id, the result a widget
        // configure screen returns.
        assertTrue(conf.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(conf).getResultCode());
        assertEquals(id, shadowOf(conf).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return id;
    }

    @Test
    public void w1ConfigureWidget() {
        int id = configureWidget(true);
        boolean[] stored = MelsavoWidgetSmallConfActivity.loadWidgetVisibility(id, app());
        // Entries 1 and 2 are false for the two options unchecked above; every other stored entry
        // is true.
        assertTrue(stored[0] && !stored[1] && !stored[2] && stored[3] && stored[4] && stored[5]);
        // getViewFor returns the widget's views as the configure screen last updated them.
        View widget = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_parking_button).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_transport_button).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_long_transport_button).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_favorite_tickets_button).getVisibility());

        // The last checked option cannot be unchecked.
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // This intent has only the widget id and no configure action.
        MelsavoWidgetSmallConfActivity conf = Robolectric.buildActivity(MelsavoWidgetSmallConfActivity.class, configure).setup().get();
        for (int box : new int[] {R.id.checkbox_1, R.id.checkbox_2, R.id.checkbox_3, R.id.checkbox_4, R.id.checkbox_0}) {
            ((CheckBox) conf.findViewById(box)).performClick();
        }
        // The loop clicks four boxes and then checkbox_0; the test expects checkbox_0 to stay
        // checked.
        assertTrue(((CheckBox) conf.findViewById(R.id.checkbox_0)).isChecked());
    }

    @Test
    public void w2WidgetButtonOpensLoginWithItsAction() {
        // Logs in first, so the login screen forwards the widget's action instead of asking for
        // credentials.
        DormantFlow.session(this);
        int id = configureWidget(false);
        View widget = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
        widget.findViewById(R.id.widget_tickets_history_button).performClick();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // The history button opens the login screen with the action in the WITH_ACTION extra.
        assertEquals("START_WITH_HISTORY", opened.getStringExtra("WITH_ACTION"));

        // The user is logged in, so the login screen passes the action straight to the main menu.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        // AppFlow.nextActivity gives the activity that the login screen starts next.
        Intent next = AppFlow.nextActivity(this, login);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        waitUntil(() -> menu.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainHistoryFragment));
    }

    @Test
    public void v1WebViewActivityShowsPage() {
        // A plain activity to call start() from, so the started intent can be read from its
        // shadow.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebViewActivity.start(caller, server.baseUrl() + "info.html");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.webView);
        // The shadow records the last URL loaded, which must be the one passed to start().
        assertEquals(server.baseUrl() + "info.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof NavigationWebViewClient);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Pressing back finishes the screen.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void olderReceiversHandleWhatIsSentToThem() throws Exception {
        Application app = app();
        // AlarmService shows the cached parking notification, with a toast.
        DormantFlow.writeCache(app, "nmodel.cache", new ActiveParkingTicketNotificationModel(5, "Strefa A, ZG12345"));
        // An explicit intent, so the broadcast goes straight to this receiver class.
        Intent alarm = new Intent(app, pl.melsavo.app.utils.service.AlarmService.class);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The parking notification is expected under id 4711, with the cached model's text as its
        // content.
        Notification parking = shadowOf(notifications()).getNotification(4711);
        assertNotNull(parking);
        assertEquals("Strefa A, ZG12345", shadowOf(parking).getContentText().toString());
        assertEquals(app.getString(R.string.apt_parkingEndSoon), ShadowToast.getTextOfLatestToast());

        // MyNotificationPublisher posts the notification it carries under the id it carries.
        Notification carried = new Notification.Builder(app, "MELSAVO_NOTIFICATION").setContentTitle("Bilet").build();
        // The notification and its id travel in the notification and notification-id extras.
        Intent publish = new Intent(app, pl.melsavo.app.utils.service.MyNotificationPublisher.class)
                .putExtra("notification", carried).putExtra("notification-id", 12);
        app.sendBroadcast(publish);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bilet", shadowOf(shadowOf(notifications()).getNotification(12)).getContentTitle().toString());
    }
}
