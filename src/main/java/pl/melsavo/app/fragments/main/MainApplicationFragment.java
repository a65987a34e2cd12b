/*
 * Drives the home screen: it inflates a Polish or German tile layout and wires the tiles and
 * sub-bar controls to handlers that open fragments, permission requests or store dialogs. On
 * creation it also asks for notification and exact-alarm access. While firstLaunch is true and
 * Constants.enabled holds, setupContent fetches the default payment. A PayU or BLIK exception sets
 * a static flag, and a dialog method clears it, resets the default payment to MELSAVO locally and
 * on the server, then offers payment settings. onResume refreshes the sub-bar, runs a one-shot
 * WITH_ACTION argument and clears the arguments.
 */
package pl.melsavo.app.fragments.main;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import subbar.SubBarMenu;

import dialogs.DialogUtils;

import app.support.NetworkUtils;
import app.support.TimeUtils;

import notification.scheduling.NotificationScheduler;

import app.util.FragmentKt;

import app.callback.SuccessCompleteCallback;
import app.maintenance.ConfigurationState;
import app.dialogs.AlertDialogs;
import menu.ExpandableMenuAdapter;
import app.actions.DefaultPaymentHelper;
import app.settings.PreferenceStore;
import app.payment.requests.SetDefaultPaymentMethodRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.exceptions.BlikException;
import pl.melsavo.app.exceptions.MobiltekException;
import pl.melsavo.app.exceptions.PayUException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.charge_account.ChargeUserAccountFragment;
import pl.melsavo.app.fragments.ldt.LDTMainFragment;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.ParkingMainFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportMainFragment;
import pl.melsavo.app.fragments.settings.MainForeignHistoryFragment;
import pl.melsavo.app.fragments.settings.MainHistoryFragment;
import pl.melsavo.app.fragments.settings.PaymentBlikAliasesManagerFragment;
import pl.melsavo.app.fragments.settings.PaymentCardsManagerFragment;
import pl.melsavo.app.fragments.settings.SettingsFragment;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.payu.PayUCardActivity;

public class MainApplicationFragment extends MelsavoBaseFragment {
   /**
    * Static, so it outlives this fragment instance. It is set false only after a default-payment
    * fetch returns no payment exception while a sub-bar is present, so until then every
    * setupContent call fetches again.
    */
   public static boolean firstLaunch = true;
   private View mLayoutView;
   private MelsavoSubBar mSubBar;
   private ImageView mCheckAmountImage;
   /**
    * Public static flags. Each show*InactiveDialog method acts only when its flag is true and
    * clears it first, so the calls at the end of setupContent act only on flags already true at
    * that point.
    */
   public static Boolean blikInactive = false;
   public static Boolean payUInactive = false;
   public static Boolean mobiltekInactive = false;

   /**
    * A new SubBarMenu is built on each call and shown for the given sub-bar within the host
    * activity.
    */
   private void showSubBarMenu(MelsavoSubBar subBar) {
      final SubBarMenu subBarMenu = new SubBarMenu();
      subBarMenu.show(this.getActivity(), subBar);
   }

   /**
    * Fine location is checked first, then coarse. A missing one is requested either directly or
    * after a rationale dialog whose OK button makes the same request, and both paths use request
    * code 993. Only when both are granted does it ask the host MainMenuActivity for charging
    * status. After a permission request it returns without asking.
    */
   private void requestLocationPermission() {
      // A result other than 0 (PERMISSION_GRANTED) means fine location is not held.
      if(ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
         if(ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
            (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.menu_info).setMessage(R.string.galnotec_location_access_rationale).setPositiveButton(R.string.ok, (di, i) -> onFineLocationRationaleOk(di, i)).
                        create().show();
         } else {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 993);
         }
      } else if(ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
         if(ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
            (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.menu_info).setMessage(R.string.galnotec_location_access_rationale).setPositiveButton(R.string.ok, (di, i) -> onCoarseLocationRationaleOk(di, i)).
                        create().show();
         } else {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 993);
         }
      } else {
         ((MainMenuActivity)this.getActivity()).requestChargingStatus();
      }
   }

   /**
    * Picks the tile wiring that matches the layout onCreateView inflated, since both branch on
    * Constants.isGerman and the two layouts hold different tiles.
    */
   private void setupIconListeners(View layoutView) {
      if(!Constants.isGerman) {
         this.setupPlIconListeners(layoutView);
      } else {
         this.setupDeIconListeners(layoutView);
      }
   }

   private void onFineLocationRationaleOk(DialogInterface dialog, int which) {
      ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 993);
   }

   private void onCoarseLocationRationaleOk(DialogInterface dialog, int which) {
      ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 993);
   }

   /**
    * With hints on, a rotation is attached to the check-amount icon before the sub-bar menu opens;
    * otherwise only the menu opens.
    */
   private void onCheckAmountClicked(MelsavoSubBar subBar, View v) {
      if(Constants.showHints) {
         Animation rotation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.circle_rotation);
         this.mCheckAmountImage.setAnimation(rotation);
      }

      this.showSubBarMenu(subBar);
   }

   /**
    * German builds start the PayU card activity directly; other builds show the card manager
    * fragment through the callback.
    */
   private void onPaymentCardClicked(View v) {
      if(Constants.isGerman) {
         Intent intent = new Intent(this.getContext(), PayUCardActivity.class);
         this.getActivity().startActivity(intent);
      } else {
         this.getCallback().showFragment(new PaymentCardsManagerFragment());
      }

   }

   private void onBlikPaymentClicked(View v) {
      this.getCallback().showFragment(new PaymentBlikAliasesManagerFragment());
   }

   private void onParkingExpiredOk(DialogInterface dialog, int which) {
      this.openStore();
   }

   /**
    * Both confirm and cancel store the current time under exactAlarmKey, which
    * checkExactAlarmPermission uses to hold off the next prompt for weekMillis. Confirm also opens
    * the system screen for granting exact alarms.
    */
   private void onExactAlarmConfirm(DialogInterface dialog, int which) {
      this.getSession().putLong(PreferenceStore.exactAlarmKey, System.currentTimeMillis());
      startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
   }

   private void onExactAlarmCancel(DialogInterface dialog, int which) {
      this.getSession().putLong(PreferenceStore.exactAlarmKey, System.currentTimeMillis());
   }

   /**
    * Blocks swipe and shows a fullscreen dialog whose OK opens the store. The parking and Bririnex
    * variants below follow the same steps with a different title.
    */
   private void showJaltaVikDisabledDialog(CharSequence text, View v) {
      this.mAllowSwipe = false;
      AlertDialogs.showFullscreenDialog(this.getActivity(), true, this.getString(R.string.bike_box_diabled_pop_up_title), text, (di, i) -> this.onJaltaVikDisabledOk(di, i));
   }

   private void onBririnexDisabledOk(DialogInterface dialog, int which) {
      this.openStore();
   }

   private void showBririnexDisabledDialog(CharSequence text, View v) {
      this.mAllowSwipe = false;
      AlertDialogs.showFullscreenDialog(this.getActivity(), true, this.getString(R.string.bririnex_diabled_pop_up_title), text, (di, i) -> this.onBririnexDisabledOk(di, i));
   }

   private void onParkingDisabledOk(DialogInterface dialog, int which) {
      this.openStore();
   }

   private void showParkingDisabledDialog(CharSequence text, View v) {
      this.mAllowSwipe = false;
      AlertDialogs.showFullscreenDialog(this.getActivity(), true, this.getString(R.string.parking_diabled_pop_up_title), text, (di, i) -> this.onParkingDisabledOk(di, i));
   }

   /**
    * Blocks swipe, then starts the location permission chain, which ends in a charging status
    * request once both permissions are held.
    */
   private void onMobilityClicked(View v) {
      this.mAllowSwipe = false;
      this.requestLocationPermission();
   }

   private void onJaltaVikDisabledOk(DialogInterface dialog, int which) {
      this.openStore();
   }

   /**
    * Without network, only the no-network dialog shows and swipe is left as it was. Otherwise the
    * active parking ticket is fetched before its id is read. An id of -1 opens the parking main
    * screen, and any other id opens the active ticket screen. With a null accessor nothing opens.
    */
   private void onParkingClicked(View v) {
      if(!NetworkUtils.isNetworkAvailable(this.getActivity())) {
         DialogUtils.showNoNetworkDialog(this.getActivity());
      } else {
         this.mAllowSwipe = false;
         ActiveTicketsAccessor accessor = ActiveTicketsAccessor.getInstance(this.getActivity());
         if(accessor != null) {
            accessor.getActiveParkingTicket(this.getActivity());
            if(accessor.getActiveParkingTicketId() != -1L) {
               this.getCallback().showFragment(new ActiveParkingTicketFragment());
            } else {
               this.openParkingMain();
            }
         }
      }

   }

   private void onPublicTransportClicked(View v) {
      this.mAllowSwipe = false;
      this.getCallback().showFragment(new PublicTransportMainFragment());
   }

   private void onLdtClicked(View v) {
      this.mAllowSwipe = false;
      this.getCallback().showFragment(new LDTMainFragment());
   }

   /**
    * Constants.enabled gates the prepaid account screen. When it is false, a message is shown
    * instead and swipe stays allowed.
    */
   private void onChargeAccountClicked(View v) {
      if(Constants.enabled) {
         this.mAllowSwipe = false;
         this.getCallback().showFragment(new ChargeUserAccountFragment());
      } else {
         DialogUtils.showMessageRes(this.getActivity(), R.string.msg_prepaid_account_only);
      }

   }

   /**
    * Keeps the sub-bar for onCreateView, onResume and the payment callback, and wires its
    * check-amount, payment-card and BLIK views. With a null sub-bar no listeners are set and
    * mSubBar stays null, which those later uses check for.
    */
   @Override
   protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
      this.mSubBar = subBar;
      if(subBar != null) {
         subBar.setVisibility(View.VISIBLE);
         this.mSubBar.setSubTitleVisibility(View.VISIBLE);
         subBar.updateContainers(this.getActivity());
         this.mCheckAmountImage = (ImageView) subBar.findViewById(R.id.check_amount);
         this.mCheckAmountImage.setOnClickListener(l -> this.onCheckAmountClicked(subBar, l));
         this.mSubBar.getPaymentCardView().setOnClickListener(l -> this.onPaymentCardClicked(l));
         this.mSubBar.getBlikPaymentView().setOnClickListener(l -> this.onBlikPaymentClicked(l));
      }

      if(actionBar != null) {
         actionBar.setHomeButtonEnabled(true);
      }
   }

   /**
    * Marks ConfigurationState as state one, wires the tiles, and fetches the default payment
    * asynchronously while firstLaunch and Constants.enabled hold. The three dialog calls at the
    * end run right away, before that fetch returns.
    */
   protected void setupContent() {
      ConfigurationState.setStateOne(this.getActivity());
      this.setupIconListeners(this.mLayoutView);
      if(Constants.enabled && firstLaunch) {
         DefaultPaymentHelper.fetchDefaultPayment(this.getActivity(), new SuccessCompleteCallback() {
            @Override
            public void onSuccess(Object result) {
               // The toolbar is rebuilt for every result, before the result type is checked.
               MainApplicationFragment.this.setupToolbar();
               if (result instanceof PayUException) {
                  MainApplicationFragment.payUInactive = true;
                  MainApplicationFragment.this.showPayUInactiveDialog();
               } else if (result instanceof BlikException) {
                  MainApplicationFragment.blikInactive = true;
                  MainApplicationFragment.this.showBlikInactiveDialog();
               } else if (result instanceof MobiltekException) {
                  // A Mobiltek exception only calls the dialog method, which acts only if
                  // mobiltekInactive is already true.
                  MainApplicationFragment.this.showMobiltekInactiveDialog();
               } else if (MainApplicationFragment.this.mSubBar != null) {
                  MainApplicationFragment.firstLaunch = false;
                  MainApplicationFragment.this.showSubBarMenu(MainApplicationFragment.this.mSubBar);
               }
            }

            @Override
            public void onComplete() {
            }
         });
      }
      this.showPayUInactiveDialog();
      this.showBlikInactiveDialog();
      this.showMobiltekInactiveDialog();
   }

   /**
    * The layout must be inflated before setupContent, which wires listeners on mLayoutView.
    * mSubBar comes from setupActionBar, so the slide-in animation runs only if that was called
    * earlier.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(!Constants.isGerman) {
         this.mLayoutView = inflater.inflate(R.layout.fragment_main_pl, container, false);
      } else {
         this.mLayoutView = inflater.inflate(R.layout.fragment_main_de, container, false);
      }

      if(!Constants.showHints) {
         Animation translateAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_in_from_left_zero);
         if(this.mSubBar != null) {
            this.mSubBar.startAnimation(translateAnimation);
         }
      }

      this.setHasOptionsMenu(true);
      this.setupContent();
      FragmentKt.requestNotificationPermission(this);
      this.checkExactAlarmPermission();
      return this.mLayoutView;
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      menu.setGroupVisible(R.id.group_favorite, true);
      menu.setGroupVisible(R.id.group_parking, false);
   }

   @Override
   public void onResume() {
      // Server time is synced before the base onResume runs.
      TimeUtils.syncServerTime();
      super.onResume();
      if(this.mSubBar != null) {
         this.mSubBar.updateContainers(this.getActivity());
      }

      // WITH_ACTION is handled once: the sub-bar menu opens, the named screen is shown, and the
      // arguments are cleared so a later resume does not repeat it.
      Bundle args = this.getArguments();
      if(args != null && args.containsKey("WITH_ACTION")) {
         if(this.mSubBar != null) {
            this.showSubBarMenu(this.mSubBar);
         }

         this.handleStartAction((String)args.getSerializable("WITH_ACTION"));
         args.clear();
      }

      this.updateLogoMargin();
      // In German builds, every resume after a fixed deadline parsed by NotificationScheduler
      // shows a fullscreen parking notice whose OK opens the store.
      if(Constants.isGerman) {
         long actionTargetDateLong = NotificationScheduler.parseDateTime("2025-10-31 23:59:59");
         if(System.currentTimeMillis() > actionTargetDateLong) {
            AlertDialogs.showFullscreenDialog(this.getActivity(), true, this.getString(R.string.parking_diabled_pop_up_title), "",
                            (di, i) -> this.onParkingExpiredOk(di, i));
         }
      }
   }

   /**
    * Wires the four Polish tiles to their click handlers.
    */
   private void setupPlIconListeners(View v) {
      v.findViewById(R.id.icon_parking_container).setOnClickListener(l -> this.onParkingClicked(l));
      v.findViewById(R.id.icon_public_transport_container).setOnClickListener(l -> this.onPublicTransportClicked(l));
      v.findViewById(R.id.icon_ldt_container).setOnClickListener(l -> this.onLdtClicked(l));
      v.findViewById(R.id.charge_account_container).setOnClickListener(l -> this.onChargeAccountClicked(l));
   }

   private void setupDeIconListeners(View layoutView) {
      // Built once and shared by all three disabled dialogs below.
      CharSequence jaltavikMessage = FragmentKt.buildJaltaVikMessage(this);
      // In the German build the parking, bike and Bririnex tiles all show a disabled dialog with
      // the same message. Only the mobility tile leads on.
      layoutView.findViewById(R.id.icon_parking_container).setOnClickListener(l -> this.showParkingDisabledDialog(jaltavikMessage, l));
      layoutView.findViewById(R.id.icon_mobilitat_container).setOnClickListener(l -> this.onMobilityClicked(l));
      layoutView.findViewById(R.id.icon_fahrrad_container).setOnClickListener(l -> this.showJaltaVikDisabledDialog(jaltavikMessage, l));
      layoutView.findViewById(R.id.icon_bririnex_container).setOnClickListener(l -> this.showBririnexDisabledDialog(jaltavikMessage, l));
   }

   /**
    * The flag is cleared before the dialog is shown, so each time the flag is set the dialog
    * appears at most once.
    */
   private void showBlikInactiveDialog() {
      if (!blikInactive) {
         return;
      }
      blikInactive = false;
      this.showPaymentTypeChangeDialog(R.string.blik_inactive_dialog);
   }

   /**
    * Same as the BLIK variant, with the Mobiltek message.
    */
   private void showMobiltekInactiveDialog() {
      if (!mobiltekInactive) {
         return;
      }
      mobiltekInactive = false;
      this.showPaymentTypeChangeDialog(R.string.mobiltek_inactive_dialog);
   }

   /**
    * Same as the BLIK variant, with the PayU message.
    */
   private void showPayUInactiveDialog() {
      if (!payUInactive) {
         return;
      }
      payUInactive = false;
      this.showPaymentTypeChangeDialog(R.string.payu_inactive_dialog);
   }

   /**
    * Maps a WITH_ACTION name to a screen; unrecognised names open nothing. For parking it tests
    * whether the fetched ticket is non-null rather than checking its id, and no network check is
    * made first.
    */
   private void handleStartAction(String actionName) {
      if(actionName.equals("START_WITH_PARKING")) {
         ActiveTicketsAccessor accessor = ActiveTicketsAccessor.getInstance(this.getActivity());
         if(accessor != null) {
            if(accessor.getActiveParkingTicket(this.getActivity()) != null) {
               this.getCallback().showFragment(new ActiveParkingTicketFragment());
            } else {
               this.openParkingMain();
            }
         }
      } else if(actionName.equals("START_WITH_PUBLIC_TRANSPORT")) {
         this.getCallback().showFragment(new PublicTransportMainFragment());
      } else if(actionName.equals("START_WITH_LDT")) {
         this.getCallback().showFragment(new LDTMainFragment());
      } else if(actionName.equals("START_WITH_HISTORY")) {
         // History opens the foreign history screen in German builds.
         if(Constants.isGerman) {
            this.getCallback().showFragment(new MainForeignHistoryFragment());
         } else {
            this.getCallback().showFragment(new MainHistoryFragment());
         }
      } else if(actionName.equals("START_WITH_FAVORITES")) {
         this.getCallback().showFragment(new FavoriteTicketsFragment());
      }

   }

   private void openParkingMain() {
      this.getCallback().showFragment(new ParkingMainFragment());
   }

   /**
    * Runs only on API 31 and above, where canScheduleExactAlarms exists, and only once weekMillis
    * has passed since the last stored answer. A missing key reads as 0, so the first check passes.
    * Example: with an answer stored at time T, the prompt can appear again from T + weekMillis.
    */
   private void checkExactAlarmPermission() {
      if (31 <= Build.VERSION.SDK_INT
              && this.getSession().getLong(PreferenceStore.exactAlarmKey, 0L) + PreferenceStore.weekMillis <= System.currentTimeMillis()) {
         // Ask for exact alarm access when it is missing, at most once per interval.
         if (!((AlarmManager) this.requireContext().getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
            AlertDialogs.showFlexibleDialog(this.getActivity(),
                            false,
                            R.string.pop_up_exact_alarm_title,
                            R.string.pop_up_exact_alarm_body,
                            R.string.pop_up_exact_alarm_confirm,
                            R.string.pop_up_exact_alarm_cancel,
                            (di, i) -> this.onExactAlarmConfirm(di, i),
                            (di, i) -> this.onExactAlarmCancel(di, i));
         }
      }
   }

   /**
    * The caller's message appears in the attention dialog once the server accepts the change.
    */
   private void showPaymentTypeChangeDialog(final int messageRes) {
      // The local default changes to "MELSAVO" before the server request runs. onFailure is empty,
      // so the attention dialog appears only on success.
      DefaultPaymentHelper.saveDefaultPaymentType(this.getActivity(), "MELSAVO");
      // Sends MELSAVO as the default to the server with -1 as the id argument. The task gets a
      // progress message and a done toast resource.
      SetDefaultPaymentMethodRequest request = new SetDefaultPaymentMethodRequest(-1L, "MELSAVO");
      RetryingRequestTask task = new RetryingRequestTask(this.getActivity(), request);
      task.setMessageRes(R.string.dp_msg_changing_payment_type);
      task.setToastMessageRes(R.string.dp_msg_changing_payment_type_done);
      task.setListener(new AbstractAsyncTask.TaskListener() {
         @Override
         public void onEmpty() {
         }

         @Override
         public void onSuccess(Object object) {
            ((ExpandableMenuAdapter.Navigator)MainApplicationFragment.this.getActivity()).setBusy(false);
            // Yes opens payment settings; No only dismisses.
            DialogInterface.OnClickListener open = (di, i) -> openPaymentSettings(di, i);
            DialogInterface.OnClickListener cancel = (di, i) -> { };
            AlertDialogs.showTitleMessageYesNoDialog(MainApplicationFragment.this.getActivity(), R.string.npca_attention_2, messageRes, open, cancel);
         }

         // Opens SettingsFragment with WITH_ACTION set to PAYMENT_OPTION as its argument.
         private void openPaymentSettings(DialogInterface dialogInterface, int i) {
            SettingsFragment settingsFragment = new SettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("WITH_ACTION", "PAYMENT_OPTION");
            settingsFragment.setArguments(bundle);
            MainApplicationFragment.this.getCallback().showFragment(settingsFragment);
         }

         @Override
         public void onFailure(Exception e) {
         }
      });
      task.execute();
   }

}
