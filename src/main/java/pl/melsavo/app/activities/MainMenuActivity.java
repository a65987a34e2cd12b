/*
 * Main screen activity that picks which fragment to show on creation: the action fragment from an
 * intent extra, the RODO fragment, or the main application fragment. It logs out when no user
 * session with a token exists, and opens the ticket screens named by intent extras. On resume it
 * reruns three refreshes (server info and providers, payment providers, terms) when the matching
 * slot of lastRunTimes is stale against a ten-minute limit. On start it asks for a PIN from users
 * of the STATE_APP PIN types. Fleet invitations are fetched on a fresh start, and each is answered
 * through a dialog whose buttons send accept or reject requests. A denied location permission
 * leads to a charging-status request that opens either the charging screen or the map.
 */
package pl.melsavo.app.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.actions.DefaultPaymentHelper;
import app.actions.TermsDialogs;
import results.ResultListener;
import app.charging.RequestTaskFactory;
import app.dialogs.AlertDialogs;
import app.dialogs.PaymentDialogs;
import app.dialogs.PinDialogs;
import app.maintenance.AppDataCleaner;
import dialogs.DialogUtils;
import app.permissions.LocationPermissions;
import app.providers.ProviderRefresher;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import app.persistence.UserSession;
import app.support.TimeUtils;

import java.util.concurrent.TimeUnit;

import request.FleetInvitationAcceptRequest;
import request.FleetInvitationRejectRequest;
import request.FleetInvitationsFetchRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ParkingHistoryAccessor;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.activities.galnotec.GalnotecChargeActivity;
import pl.melsavo.app.activities.galnotec.GalnotecMapActivity;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.RODOFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportMainFragment;
import pl.melsavo.app.fragments.public_transport.TransportTicketUtils;
import pl.melsavo.app.fragments.settings.MainHistoryFragment;
import pl.melsavo.app.model.pojo.FleetInvitation;
import pl.melsavo.app.model.pojo.FleetInvitationsContainer;
import pl.melsavo.app.model.pojo.galnotec.ChargingStatusContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.ServerInfoUpdateTask;
import pl.melsavo.app.utils.Constants;

public class MainMenuActivity extends MelsavoBaseActivity {

    /**
     * Three timestamps read in onResume: slot 0 gates loadMainData, slot 1 gates
     * refreshAccountData and slot 2 gates the terms dialog. The array is static, so its values
     * outlive this activity instance and are shared with any other code that writes them.
     */
    public static long[] lastRunTimes = new long[3];

    /**
     * Invitation id sent by the shared accept and reject listeners. The button lambdas in
     * checkFleetInvitations set it right before calling them, so it holds the invitation of the
     * dialog being clicked.
     */
    private String pendingInvitationId;

    /**
     * True only between onCreate and the next loadMainData, which passes it to
     * ServerInfoUpdateTask and then clears it, so later refreshes in the same instance pass false.
     */
    private boolean refreshPending = false;
    private SharedPreferences preferences;
    /**
     * Set while the PIN dialog from onStart is open and cleared by onLoginDialogResult. Without
     * it, each onStart (run every time the activity becomes visible again) would stack another PIN
     * dialog.
     */
    private boolean dialogShown = false;

    /**
     * Sends a reject request for pendingInvitationId with a loading message. The invitation dialog
     * is dismissed from onEmpty; the success and failure callbacks leave it as is.
     */
    private DialogInterface.OnClickListener rejectInvitationListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            final FleetInvitationRejectRequest fleetInvitationRejectRequest = new FleetInvitationRejectRequest(pendingInvitationId);
            RetryingRequestTask rejectRequestTask = new RetryingRequestTask(MainMenuActivity.this, fleetInvitationRejectRequest);
            rejectRequestTask.setMessageRes(R.string.msg_user_data_loading);
            rejectRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object result) {

                }

                @Override
                public void onEmpty() {
                    dialog.dismiss();
                }

                @Override
                public void onFailure(Exception exception) {

                }
            });
            rejectRequestTask.execute();
        }
    };

    /**
     * Sends an accept request for pendingInvitationId. On success the default payment type is
     * saved as FLEET and MainApplicationFragment.firstLaunch is set; as with rejection, the dialog
     * is dismissed from onEmpty.
     */
    private DialogInterface.OnClickListener confirmInvitationListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            final FleetInvitationAcceptRequest fleetInvitationAcceptRequest = new FleetInvitationAcceptRequest(pendingInvitationId);
            RetryingRequestTask acceptRequestTask = new RetryingRequestTask(MainMenuActivity.this, fleetInvitationAcceptRequest);
            acceptRequestTask.setMessageRes(R.string.msg_user_data_loading);
            acceptRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object result) {
                    DefaultPaymentHelper.saveDefaultPaymentType(getApplicationContext(), "FLEET");
                    MainApplicationFragment.firstLaunch = true;
                }

                @Override
                public void onEmpty() {
                    dialog.dismiss();
                }

                @Override
                public void onFailure(Exception exception) {

                }
            });
            acceptRequestTask.execute();
        }
    };

    /**
     * Reloads payment providers; onResume calls it when slot 1 of lastRunTimes is stale.
     */
    private void refreshAccountData() {
        PaymentDialogs.loadPaymentProviders(this, null, false);
    }

    /**
     * Keeps the charging flow going after the location-disabled disclaimer is confirmed.
     */
    private void onLocationDialogConfirmed(DialogInterface dialog, int which) {
        requestChargingStatus();
    }

    /**
     * PIN dialog callback. It clears dialogShown so a later onStart may ask again, and logs out on
     * any unsuccessful result; the entered PIN is not used here.
     */
    private void onLoginDialogResult(boolean isSuccess, String pin) {
        dialogShown = false;
        if (!isSuccess) {
            logout();
        }
    }

    /**
     * Opens a MainApplicationFragment carrying the WITH_ACTION string under the same key, and does
     * nothing when the intent or its extras are null. If WITH_ACTION is absent, getString yields
     * null and null is stored as the argument.
     */
    private void showActionFragment(Intent intent) {
        if(intent == null || intent.getExtras() == null){
            return;
        }
        Fragment actionFragment = new MainApplicationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("WITH_ACTION", intent.getExtras().getString("WITH_ACTION"));
        actionFragment.setArguments(bundle);
        openFragment(actionFragment);
    }

    /**
     * Run only for action launches: syncs server time and copies the animations setting into
     * Constants.showHints, using false when the setting is missing.
     */
    private void initializeConstants() {
        TimeUtils.syncServerTime();
        Constants.showHints = new EncryptedPreferenceStore(appContext).getBoolean(PreferenceStore.animationsEnabledKey, false);
    }

    /**
     * Starts the server-info update with the current refreshPending value, clears the flag so only
     * the first call after onCreate passes true, then refreshes providers.
     */
    private void loadMainData() {
        new ServerInfoUpdateTask(this).execute(refreshPending);
        refreshPending = false;
        ProviderRefresher.refreshProviders(this);
    }

    /**
     * Clears app data for a return to login, then starts LoginActivity in a new task with
     * CLEAR_TOP. It finishes this activity and shows the toast through the application context,
     * which outlives the finished activity.
     */
    private void logout() {
        AppDataCleaner.restartToLogin(this);
        Intent openLogin = new Intent(appContext, LoginActivity.class);
        openLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openLogin);
        finish();
        DialogUtils.showToast(appContext, getString(R.string.menu_logout_done));
    }

    /**
     * Opens PublicTransportMainFragment for ticketId, choosing the argument key from the sorted
     * history. If at least one ticket there is not validated, the id goes under
     * NOT_VALIDATED_TICKET_FROM_HISTORY; otherwise it goes under
     * NOT_VALIDATED_TICKET_FROM_PROVIDER.
     */
    public static void openPublicTransportTicket(Context context, int ticketId, MelsavoBaseFragment.FragmentCallback fragmentCallback) {
        if (TransportTicketUtils.filterNotValidated(PublicTransportHistoryAccessor.getInstance(context).getSortedHistory(context)).size() > 0) {
            Fragment ticketFragment = new PublicTransportMainFragment();
            Bundle args = new Bundle();
            args.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", ticketId);
            ticketFragment.setArguments(args);
            fragmentCallback.openFragment(ticketFragment);
        } else {
            Fragment ticketFragment = new PublicTransportMainFragment();
            Bundle args = new Bundle();
            args.putInt("NOT_VALIDATED_TICKET_FROM_PROVIDER", ticketId);
            ticketFragment.setArguments(args);
            fragmentCallback.openFragment(ticketFragment);
        }
    }

    /**
     * True only when the PIN is enabled and its type is STATE_APP or STATE_APP_PROVIDER. With the
     * false default for the PIN flag, a missing setting counts as false, and a missing type
     * matches neither value.
     */
    private boolean isStateAppUser() {
        PreferenceStore preferenceStore = new EncryptedPreferenceStore(this);
        return preferenceStore.getBoolean(PreferenceStore.pinCodeEnabledKey, false) &&
                (preferenceStore.getString(PreferenceStore.pinCodeTypeKey, "").equals("STATE_APP") ||
                        preferenceStore.getString(PreferenceStore.pinCodeTypeKey, "").equals("STATE_APP_PROVIDER"));
    }

    /**
     * Fetches the user's fleet invitations and shows one confirm/reject dialog per invitation. A
     * null container, a null or empty array, an empty result and a failure all end without any
     * dialog.
     */
    private void checkFleetInvitations() {
        FleetInvitationsFetchRequest request = new FleetInvitationsFetchRequest();
        RetryingRequestTask task = new RetryingRequestTask(this, request);
        task.setMessageRes(R.string.msg_user_data_loading);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                FleetInvitationsContainer container = (FleetInvitationsContainer)result;
                if (container != null && container.getFleetInvitations() != null && container.getFleetInvitations().length > 0) {
                    FleetInvitation[] invitations = container.getFleetInvitations();
                    // One dialog is shown per invitation. Both buttons use the shared listeners,
                    // which read pendingInvitationId, set to the dialog's own invitation on click.
                    for(FleetInvitation invitation : invitations) {
                        String invitationMsg = invitation.getAccountManagerData().getShortInfo();
                        // Taken per iteration, so each dialog's buttons capture the id of their
                        // own invitation.
                        final String invitationId = invitation.getId();
                        AlertDialogs.showDialogWithButtonIds(MainMenuActivity.this, R.string.group_invitation, invitationMsg,
                                R.string.button_confirm, R.string.button_reject,
                                (d, w) -> { pendingInvitationId = invitationId; confirmInvitationListener.onClick(d, w); },
                                (d, w) -> { pendingInvitationId = invitationId; rejectInvitationListener.onClick(d, w); });
                    }
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
        task.execute();
    }


    /**
     * Builds the listener for the charging-status request. A non-null status that is in process
     * opens GalnotecChargeActivity with its location and current EVS id. Anything else, such as a
     * null status after an exception or a status whose isInProcess() is false, opens
     * GalnotecMapActivity; the exception itself is not inspected.
     */
    private ResultListener createChargingStatusCallback() {
        return new ResultListener() {
            @Override
            public void onResult(Object argument, Exception exception) {
                ChargingStatusContainer status = (ChargingStatusContainer) argument;
                handleChargingStatus(status, exception);
            }


            public void handleChargingStatus(final ChargingStatusContainer status, Exception exception) {
                if (status != null && status.isInProcess()) {
                    openChargingScreen(status);
                } else {
                    openMapScreen();
                }
            }

            private void openChargingScreen(final ChargingStatusContainer chargingStatusContainer) {
                Intent newActivity = new Intent(MainMenuActivity.this, GalnotecChargeActivity.class);
                // CLEAR_TOP reuses an existing instance of the target activity in the task and
                // drops the activities above it, instead of stacking another copy.
                newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();

                bundle.putSerializable("selectedLocation", chargingStatusContainer.getLocation());
                bundle.putString("selectedEVS", chargingStatusContainer.getCurrentEvsId());

                newActivity.putExtras(bundle);
                startActivity(newActivity);
            }

            private void openMapScreen() {
                Intent newActivity = new Intent(MainMenuActivity.this, GalnotecMapActivity.class);
                newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newActivity);
            }
        };
    }

    public void requestChargingStatus() {
        RequestTaskFactory requestTaskFactory = new RequestTaskFactory();
        // Both retry rules get a delay argument of TimeUnit.SECONDS.toMillis(10), that is 10000
        // ms; the first passes 9 and the second 1 as their middle argument.
        RetryingRequestTask chargingStatusJsonRequestTask = requestTaskFactory
                .createTask(this)
                .addRetryRule(0x2c2, 9, TimeUnit.SECONDS.toMillis(10))
                .addRetryRule(700, 1, TimeUnit.SECONDS.toMillis(10));


        ResultListener chargingStatusCallback = createChargingStatusCallback();
        chargingStatusJsonRequestTask.executeWithListener(chargingStatusCallback);
    }

    /**
     * Opens the standalone RodoActivity with CLEAR_TOP. onCreate instead shows RODOFragment inside
     * this activity when launched with RODO_SHOW.
     */
    public void openRodoScreen() {
        Intent rodoIntent = new Intent(getApplicationContext(), RodoActivity.class);
        rodoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(rodoIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // An action launch is any launch whose extras contain the WITH_ACTION key, whatever its
        // value.
        boolean isActionApp = getIntent().getExtras() != null && getIntent().getExtras().containsKey("WITH_ACTION");

        if (isActionApp) {
            initializeConstants();
        }

        // A missing user with token sends the user back to the login screen.
        if(UserSession.getUserWithToken(appContext) == null) {
            logout();
        }

        // Resize the layout when the keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Makes the first loadMainData of this instance pass true to ServerInfoUpdateTask.
        refreshPending = true;
        if (isActionApp) {
            showActionFragment(getIntent());
        } else if(getIntent().getBooleanExtra("RODO_SHOW", false)) {
            openFragment(new RODOFragment());
        } else {
            // Invitations are fetched and the main fragment opened only on a fresh start, not when
            // the system recreates the activity and restores its fragments.
            if (savedInstanceState == null) {
                checkFleetInvitations();
                clearBackStack();
                openFragment(new MainApplicationFragment());
            }
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        subBar.startAnimation(animation);

        //Open tickets history if ticketId was sended by intent
        if(getIntent().hasExtra("PARKING_TICKET_ID")) {
            // When both ticket extras are present, only the parking one is used. Math.abs turns a
            // negative id such as -42 into 42 before loading the ticket.
            int tiketId = getIntent().getIntExtra("PARKING_TICKET_ID", 0);
            MainHistoryFragment.openParkingTicketFromHistory(this, this,
                    ParkingHistoryAccessor.getInstance(this).loadTicket(this, Math.abs(tiketId)));
        } else if(getIntent().hasExtra("PUBLIC_TRANSPORT_TICKET_ID")) {
            int ticketId = getIntent().getIntExtra("PUBLIC_TRANSPORT_TICKET_ID", 0);
            ticketId = Math.abs(ticketId);
            openPublicTransportTicket(this, ticketId, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //reciver for action intent
        if(intent.getExtras() != null && intent.getExtras().containsKey("WITH_ACTION")) {
            // Lets an already running instance switch to the action fragment when a new
            // WITH_ACTION intent arrives, since onCreate does not run again then.
            showActionFragment(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to every attached fragment first, so fragments that requested
        // permissions through this activity still receive it.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            // Only request code 993 is handled here. Its else branch also covers an empty result
            // array, which Android delivers when the request is cancelled.
            case 993: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationPermissions.enableLocation(this, Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    // After the disclaimer is confirmed, requestChargingStatus runs even though
                    // location access was not granted.
                    AlertDialogs.showMessageResDialog(this, R.string.emobillity_location_disabled_disclaimer, (dialog, which) -> onLocationDialogConfirmed(dialog, which));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 600 seconds is 600000 ms, ten minutes. Each of the three refreshes below runs on its own
        // when TimeUtils.isStale reports its slot of lastRunTimes stale against that limit.
        long refreshLimit = TimeUnit.SECONDS.toMillis(600L);
        if (TimeUtils.isStale(lastRunTimes[0], refreshLimit)) {
            loadMainData();
        }
        if (TimeUtils.isStale(lastRunTimes[1], refreshLimit)) {
            refreshAccountData();
        }
        if (TimeUtils.isStale(lastRunTimes[2], refreshLimit)) {
            TermsDialogs.showTerms(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the app asks for the PIN again once the previous
        // dialog has been answered.
        if(isStateAppUser() && !dialogShown) {
            Dialog dialog = PinDialogs.createPinValidationDialog(this,
                    ((isSuccess, pin) -> onLoginDialogResult(isSuccess, pin)), true);
            dialogShown = true;
            dialog.show();
        }
    }
}
