package app.actions;

import android.content.Context;
import android.content.DialogInterface;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.BlikException;
import pl.melsavo.app.exceptions.MobiltekException;
import pl.melsavo.app.exceptions.PayUException;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.DefaultPaymentMethod;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.SingleRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.utils.MobiltekUtils;
import pl.galtaza.operation.model.DefaultPaymentMethodResponseManager;
import pl.galtaza.operation.model.OK;

import app.callback.SuccessCompleteCallback;
import app.callback.TimerListener;

import app.payment.requests.GetDefaultPaymentMethodRequest;
import app.payment.requests.SetDefaultPaymentMethodRequest;

import app.settings.EncryptedPreferenceStore;
import app.dialogs.AlertDialogs;
import menu.ExpandableMenuAdapter;

/**
 * Holds only static helpers that read, cache and change the user's default payment method, both
 * locally and on the server.
 */
@SuppressWarnings("rawtypes")
public abstract class DefaultPaymentHelper
{

  /**
   * Asynchronicznie wysyła do serwera ządanie pobrania informacji o preferowanej przez użytkownika metodzie plantności.
   *
   * @param context
   *          Aktywność.
   * @param callback
   *          Callback, który zostanie wykonany po zakończeniu pobierania.
   */
  public static void fetchDefaultPayment(final Context context, final SuccessCompleteCallback callback)
  {
    // Single attempt with no progress dialog. Every path ends in callback.onSuccess, so the caller
    // always continues. The exception is passed through only for PayU, BLIK and Mobiltek failures.
    GetDefaultPaymentMethodRequest request = new GetDefaultPaymentMethodRequest();
    SingleRequestTask task = new SingleRequestTask(context, request);
    task.setListener(new AbstractAsyncTask.TaskListener()
    {
      @Override
      public void onSuccess(Object object)
      {
        DefaultPaymentMethod defaultPaymentMethod = (DefaultPaymentMethod) object;
        DefaultPaymentMethodResponseManager paymentMethodResponseManager = new DefaultPaymentMethodResponseManager();
        // The response manager applies the fetched method before the callback fires, so the caller
        // sees the updated state.
        paymentMethodResponseManager.manageMethodPaymentResponse(context, defaultPaymentMethod);
        callback.onSuccess(null);
      }

      @Override
      public void onEmpty()
      {
        // An empty response is handled like a success with no payload.
        callback.onSuccess(null);
      }

      @Override
      public void onFailure(Exception exception)
      {
        if (exception instanceof PayUException)
        {
          synchronized (this)
          {
            // The flag is recomputed on every PayU failure. It is true only for error code 415,
            // and any other code clears it back to false.
            MainApplicationFragment.payUInactive = 415 == ((PayUException) exception).getExceptionCode();
          }

          callback.onSuccess(exception);
        }
        else if (exception instanceof BlikException)
        {
          synchronized (this)
          {
            // Same rule for BLIK, keyed on error code 409.
            MainApplicationFragment.blikInactive = 409 == ((BlikException) exception).getExceptionCode();
          }

          callback.onSuccess(exception);
        }
        else if (exception instanceof MobiltekException)
        {
          synchronized (this)
          {
            // Any Mobiltek failure marks it inactive, and nothing in this class sets it back.
            MainApplicationFragment.mobiltekInactive = Boolean.TRUE;
          }

          callback.onSuccess(exception);
        }
        else
        {
          // Other failures reach the callback as null, the same as a plain success.
          callback.onSuccess(null);
        }
      }
    });
    task.execute();
  }

  /**
   * Asynchronicznie wysyła do serwera ządanie pobrania informacji o preferowanej przez użytkownika metodzie plantności oraz wyświetlanie przy tym blokującego UI
   * dialogu realizacji transakcji.
   *
   * @param context
   *          Aktywność.
   * @param callback
   *          Callback, który zostanie wykonany po zakończeniu pobierania.
   */
  public static void loadDefaultPaymentWithDialogs(final Context context, final TimerListener callback)
  {
    // Retrying variant with a blocking progress message. On success the TimerListener goes to the
    // response manager instead of being called here. An empty response calls nothing.
    GetDefaultPaymentMethodRequest request = new GetDefaultPaymentMethodRequest();
    RetryingRequestTask task = new RetryingRequestTask(context, request);
    task.setMessageRes(R.string.dp_msg_get_default_payment);
    task.setListener(new AbstractAsyncTask.TaskListener()
    {
      @Override
      public void onSuccess(Object object)
      {
        DefaultPaymentMethod defaultPaymentMethod = (DefaultPaymentMethod) object;
        DefaultPaymentMethodResponseManager paymentMethodResponseManager = new DefaultPaymentMethodResponseManager();
        paymentMethodResponseManager.manageMethodPaymentResponse(context, defaultPaymentMethod, callback);
      }

      @Override
      public void onEmpty()
      {

      }

      @Override
      public void onFailure(Exception exception)
      {
        if (exception instanceof PayUException)
        {
          synchronized (this)
          {
            MainApplicationFragment.payUInactive = 415 == ((PayUException) exception).getExceptionCode();
          }
          // Every failure branch stores MELSAVO, so after any failed fetch the local default is
          // MELSAVO.
          saveDefaultPaymentType(context, "MELSAVO");
          // The dialog is informational only, and its button handler does nothing.
          AlertDialogs.showMessageResDialog(context, R.string.payu_inactive_dialog_2, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              // nothing to do
            }
          });

        }
        else if (exception instanceof BlikException)
        {
          synchronized (this)
          {
            MainApplicationFragment.blikInactive = 409 == ((BlikException) exception).getExceptionCode();
          }
          saveDefaultPaymentType(context, "MELSAVO");
          // BLIK and Mobiltek dialogs show the exception message rendered as HTML.
          AlertDialogs.showHtmlMessageDialog(context, exception.getMessage(), new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              // nothing to do
            }
          });

        }
        else if (exception instanceof MobiltekException)
        {
          synchronized (this)
          {
            MainApplicationFragment.mobiltekInactive = Boolean.TRUE;
          }

          saveDefaultPaymentType(context, "MELSAVO");
          AlertDialogs.showHtmlMessageDialog(context, exception.getMessage(), new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              // nothing to do
            }
          });

        }
        else
        {
          // Unrecognised failures fall back to MELSAVO without showing a dialog.
          saveDefaultPaymentType(context, "MELSAVO");
        }
      }
    });
    task.execute();
  }

  /**
   * Odczytuje zapisany lokalnie typ plantności i ustawia w klasie {@link Constants}.
   *
   * @param context
   *          Aktywność.
   */
  public static void loadSavedPaymentType(Context context)
  {
    /** Odczytujesz plik EncryptedPreferenceStore i ustawiasz domyślny typ płatności użytkownika (domyślnie MELSAVO) */
    EncryptedPreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
    // MELSAVO is used when nothing has been saved yet.
    Constants.defaultPaymentMethod = preferenceStore.getString("DEFAULT_PAYMENT_TYPE", "MELSAVO");
  }

  /**
   * Zapisuje lokalnie typ płatności, oraz ustawia zmienną w klasie {@link Constants}.
   */
  public static void saveDefaultPaymentType(Context context, String paymentType)
  {
    /** Ustawianie w Constants.defaultPaymentMethod domyślną metodę płatności oraz w pliku */
    Constants.defaultPaymentMethod = paymentType;
    // The in-memory value is set before the store write, so it changes even if the write throws.
    EncryptedPreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
    preferenceStore.putString("DEFAULT_PAYMENT_TYPE", paymentType);
  }

  /**
   * Zapisuje lokalnie typ płatności kartą, oraz ustawia zmienną w klasie {@link Constants} na podany typ, zapisuje również identyfikator karty.
   */
  public static void saveCardPaymentType(Context context, String type, long id)
  {
    Constants.defaultPaymentMethod = type;
    EncryptedPreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
    preferenceStore.putString("DEFAULT_PAYMENT_TYPE", type);
    // CARD_ID is written only here. Switching to a non-card type through saveDefaultPaymentType
    // leaves the previous CARD_ID stored.
    preferenceStore.putLong("CARD_ID", id);
  }

  /**
   * Wysyła do serwera zadanie zmiany preferowanej przez użytkownika metody płatności. Pomyślna zmiana zostanie zasygnalizowana użytkownikowi stosowną wiadomością.
   *
   * @param context
   *          Aktywność.
   * @param paymentType
   *          Wybrana przez użytkownika metoda płatności: MELSAVO, CARD, PAYU_CARD, FLEET, BLIK lub MOBILTEK.
   * @param cardId
   *          Identyfikator preferowanej karty płatniczej - ma znaczenie jedynie, gdy parametr paymentType = CARD lub PAYU_CARD.
   */
  public static void changePaymentType(final Context context, final String paymentType, final long cardId, final ExpandableMenuAdapter.Navigator navigator)
  {
    // Local state changes only after the server answers with OK or an empty response. On failure
    // nothing is saved. paymentType must not be null because it is compared with equals.
    SetDefaultPaymentMethodRequest request = new SetDefaultPaymentMethodRequest(cardId, paymentType);
    RetryingRequestTask task = new RetryingRequestTask(context, request);
    task.setMessageRes(R.string.dp_msg_changing_payment_type);
    task.setToastMessageRes(R.string.dp_msg_changing_payment_type_done);
    task.setListener(new AbstractAsyncTask.TaskListener()
    {
      @Override
      public void onSuccess(Object object)
      {
        // Only an OK result is acted on. Any other object leaves local state, the navigator and
        // firstLaunch untouched.
        boolean _flagS = object instanceof OK;

        if (_flagS == true)
        {
          // Any value other than the five named types falls through to the last branch and is
          // stored as MELSAVO.
          if (paymentType.equals("PAYU_CARD"))
          {
            // Card types go through saveCardPaymentType so the chosen card id is persisted with
            // the type.
            saveCardPaymentType(context, "PAYU_CARD", cardId);
            AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_payment_card, null);
          }
          else if (paymentType.equals("CARD"))
          {
            saveCardPaymentType(context, "CARD", cardId);
            AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_payment_card, null);
          }
          else if (paymentType.equals("FLEET"))
          {
            saveDefaultPaymentType(context, "FLEET");
            AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_fleet_acc, null);
          }
          else if (paymentType.equals("BLIK"))
          {
            saveDefaultPaymentType(context, "BLIK");
            AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_blik_acc, null);
          }
          else if (paymentType.equals("MOBILTEK"))
          {
            saveDefaultPaymentType(context, "MOBILTEK");
            AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_mobiltek_acc, null);

          /** Pobierz statut Mobiltek */
            MobiltekUtils.getStatute(context, (dto, which) -> {
            });
          }
          else
          {
            saveDefaultPaymentType(context, "MELSAVO");
            AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_melsavo_acc, null);
          }

          // The navigator is optional. When present, it is released after the save and dialog.
          if (navigator != null)
          {
            navigator.setBusy(false);
          }

          // Set after every accepted change, on both the OK and the empty path.
          MainApplicationFragment.firstLaunch = true;
        }
      }

      @Override
      public void onEmpty()
      {
        // An empty response counts as acceptance and repeats the success handling without the OK
        // check.
        if (paymentType.equals("PAYU_CARD"))
        {
          saveCardPaymentType(context, "PAYU_CARD", cardId);
          AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_payment_card, null);
        }
        else if (paymentType.equals("CARD"))
        {
          saveCardPaymentType(context, "CARD", cardId);
          AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_payment_card, null);
        }
        else if (paymentType.equals("FLEET"))
        {
          saveDefaultPaymentType(context, "FLEET");
          AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_fleet_acc, null);
        }
        else if (paymentType.equals("BLIK"))
        {
          saveDefaultPaymentType(context, "BLIK");
          AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_blik_acc, null);
        }
        else if (paymentType.equals("MOBILTEK"))
        {
          saveDefaultPaymentType(context, "MOBILTEK");
          AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_mobiltek_acc, null);

          /** Pobierz statut Mobiltek */
          MobiltekUtils.getStatute(context, (dto, which) -> {
          });
        }
        else
        {
          saveDefaultPaymentType(context, "MELSAVO");
          AlertDialogs.showMessageResDialog(context, R.string.dp_msg_user_payment_type_melsavo_acc, null);
        }

        if (navigator != null)
        {
          navigator.setBusy(false);
        }
        MainApplicationFragment.firstLaunch = true;
      }

      @Override
      public void onFailure(Exception exception)
      {
        if (navigator != null)
        {
          navigator.setBusy(false);
        }
      }
    });
    task.execute();
  }
}
