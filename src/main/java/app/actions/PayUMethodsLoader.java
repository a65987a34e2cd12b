package app.actions;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.PayUPaymentMethodsContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;

import app.callback.PaymentMethodsCallback;

import app.payment.requests.FetchPayUPaymentMethodsRequest;

/**
 * Loads the PayU payment methods paired with the user's profile. Every outcome except an empty
 * response reaches the callback.
 */
@SuppressWarnings("rawtypes")
public abstract class PayUMethodsLoader
{
  /**
   * Asynchronicznie wysyła do serwera ządanie pobrania listy metod płatności PayU sparowanych z profilem użytkownika.
   * 
   * @param context
   *          Aktywność.
   * @param callback
   *          Callback, który zostanie wykonany po zakończeniu pobierania.
   */
  public static void fetchPayUPaymentMethods(final Context context, final PaymentMethodsCallback callback)
  {
    FetchPayUPaymentMethodsRequest request = new FetchPayUPaymentMethodsRequest();
    RetryingRequestTask task = new RetryingRequestTask(context, request);
    task.setMessageRes(R.string.dp_msg_getting_payment_payu);
    task.setListener(new AbstractAsyncTask.TaskListener()
    {
      @Override
      public void onSuccess(Object object)
      {
        if (object instanceof PayUPaymentMethodsContainer)
        {
          PayUPaymentMethodsContainer container = (PayUPaymentMethodsContainer) object;
          callback.onMethods(container.getPayUPaymentMethods()); // przekazuje listę metod płatności PayU
        }
        else
        {
          // A response of any other type is delivered as null, so onMethods must accept null.
          callback.onMethods(null);
        }
      }

      // An empty response calls neither onMethods nor onError.
      @Override
      public void onEmpty()
      {

      }

      @Override
      public void onFailure(Exception exception)
      {
        callback.onError(exception);
      }
    });
    task.execute();
  }
}
