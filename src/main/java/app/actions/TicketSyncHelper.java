/*
 * Downloads the user's purchased tickets for this device and writes them into local storage. Both
 * reload methods send the device's ANDROID_ID, and on a ReloadedTicketsContainer they start a
 * worker thread. That thread resolves transport ticket providers, adds transport tickets to
 * history, confirms and unpacks LDT tickets, and records active tickets. It then posts
 * callback.onReloaded to the UI thread. reloadTickets also shows a non-cancelable progress dialog
 * and refreshes the menu adapter, while reloadTicketsInBackground does neither; both require the
 * context to be an Activity, because the worker casts it to post back.
 */
package app.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.accessors.LDTHistoryAccessor;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.model.pojo.ReloadedTicketsContainer;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.SingleRequestTask;

import app.callback.TicketsReloadCallback;

import app.ticket.LdtTicketActions;
import app.ticket2.TicketUtils;
import device.identity.SelectedProvidersStore;
import menu.ExpandableMenuAdapter;
import request.ReloadPurchasedTicketsRequest;
import storage.TransportProviderStorage;

@SuppressWarnings("rawtypes")
public abstract class TicketSyncHelper
{
  /**
   * Returns the same value as ServerInfoSync.getDeviceId; it identifies this device in the reload
   * request.
   */
  private static String getAndroidId(final Context context)
  {
    return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
  }
  
  /**
   * Przeładowuje we własnym wątku informacje o wszystkich posiadanych przez użytkownika biletach zacznych w bi8lekcie i synchronizuje je z wewnętrzną bazą danych. W
   * jej trakcie na ekranie jest wywświetlany blokujący UI dialog.
   * 
   * @param context
   *          Aktywność.
   */
  public static void reloadTickets(final Context context, final TicketsReloadCallback callback)
  {
    ReloadPurchasedTicketsRequest request = new ReloadPurchasedTicketsRequest(getAndroidId(context));
    RetryingRequestTask task = new RetryingRequestTask(context, request);
    task.setMessageRes(R.string.please_wait);
    task.setListener(new AbstractAsyncTask.TaskListener()
    {
      @Override
      public void onSuccess(Object object)
      {
        // Any other result type, and empty or failed responses, end without calling callback, so
        // the caller gets no notification.
        if (object instanceof ReloadedTicketsContainer)
        {
          final ReloadedTicketsContainer container = (ReloadedTicketsContainer) object;
          // The dialog is indeterminate and not cancelable, so the UI stays blocked until the
          // worker posts its dismissal.
          final ProgressDialog dialog = ProgressDialog.show(context, context.getString(R.string.please_wait), context.getString(R.string.please_wait), true, false);

          // Storage updates run off the UI thread, and the dialog is dismissed only once they are
          // done.
          Thread t = new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              TicketContainer transportTicketContainer = container.getTransportTicketContainer();
              // Providers are resolved before the container goes into history, so history receives
              // tickets that already carry the updated provider ids.
              if (transportTicketContainer.getTransportTickets() != null && transportTicketContainer.getTransportTickets().length > 0)
              {
                TicketSyncHelper.updateTicketProviders(context, transportTicketContainer);
                PublicTransportHistoryAccessor historyAccessor = PublicTransportHistoryAccessor.getInstance(context);
                historyAccessor.addTicketContainer(context, transportTicketContainer);
              }
              // obsługa LDT
              LDTTicketContainer ldtTicketContainer = container.getLdtTicketContainer();
              // Each part is processed only when it holds at least one ticket.
              if (ldtTicketContainer.getTickets() != null && ldtTicketContainer.getTickets().length > 0)
              {
                LdtTicketActions.confirmTicketsSilently(context, ldtTicketContainer);
                LDTHistoryAccessor ldtHistoryAccessor = LDTHistoryAccessor.getInstance(context);
                ldtHistoryAccessor.unpackContainer(context, ldtTicketContainer);
              }

              ActiveTicketsAccessor accessor = ActiveTicketsAccessor.getInstance(context);
              if (accessor != null)
              {
                // Both containers are passed here, even when one of them held no tickets.
                accessor.addActiveTickets(context, transportTicketContainer, ldtTicketContainer);
              }

              ((Activity) context).runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  // Dismissal and callback must run on the UI thread, hence the post through the
                  // Activity.
                  dialog.dismiss();
                  callback.onReloaded();
                }
              });

              // Called from the worker thread right after posting, so it may run before the
              // dismissal and callback.
              ExpandableMenuAdapter.refreshAdapter();
            }
          });
          t.start();
        }
      }

      @Override
      public void onEmpty()
      {

      }

      @Override
      public void onFailure(Exception exception)
      {

      }
    });
    task.execute();
  }

  /**
   * Przeładowuje wcześniej uruchomionym wątku informacje o wszystkich posiadanych przez użytkownika biletach zacznych w bilekcie i synchronizuje je z wewnętrzną bazą
   * danych.
   * 
   * @param context
   *          Aktywność.
   */
  public static void reloadTicketsInBackground(final Context context, final TicketsReloadCallback callback)
  {
    // Uses SingleRequestTask with no message set, unlike the retrying, dialog-backed variant
    // above.
    ReloadPurchasedTicketsRequest request = new ReloadPurchasedTicketsRequest(getAndroidId(context));
    SingleRequestTask task = new SingleRequestTask(context, request);
    task.setListener(new AbstractAsyncTask.TaskListener()
    {
      @Override
      public void onSuccess(Object object)
      {
        if (object instanceof ReloadedTicketsContainer)
        {

          final ReloadedTicketsContainer container = (ReloadedTicketsContainer) object;

          Thread t = new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              TicketContainer transportTicketContainer = container.getTransportTicketContainer();
              if (transportTicketContainer.getTransportTickets() != null && transportTicketContainer.getTransportTickets().length > 0)
              {
                TicketSyncHelper.updateTicketProviders(context, transportTicketContainer);
                PublicTransportHistoryAccessor historyAccessor = PublicTransportHistoryAccessor.getInstance(context);
                historyAccessor.addTicketContainer(context, transportTicketContainer);
              }
              // obsługa LDT
              LDTTicketContainer ldtTicketContainer = container.getLdtTicketContainer();
              if (ldtTicketContainer.getTickets() != null && ldtTicketContainer.getTickets().length > 0)
              {
                LdtTicketActions.confirmTicketsSilently(context, ldtTicketContainer);
                LDTHistoryAccessor ldtHistoryAccessor = LDTHistoryAccessor.getInstance(context);
                ldtHistoryAccessor.unpackContainer(context, ldtTicketContainer);
              }

              ActiveTicketsAccessor accessor = ActiveTicketsAccessor.getInstance(context);
              if (accessor != null)
              {
                accessor.addActiveTickets(context, transportTicketContainer, ldtTicketContainer);
              }

              ((Activity) context).runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  // Only the callback is posted here; there is no dialog to dismiss and no menu
                  // refresh.
                  callback.onReloaded();
                }
              });

            }
          });

          t.start();

        }
      }

      @Override
      public void onEmpty()
      {

      }

      @Override
      public void onFailure(Exception exception)
      {

      }
    });
    task.execute();
  }

  /**
   * Aktualizuje listę usługodawców transportu publicznego po otrzymaniu szczegółów zakupionego przez użytkownika biletu/biletów.
   * 
   * @param context
   *          Aktywność.
   * @param transportObject
   *          Obiekt otrzymany z serwera - powinien to być kontener biletów. {@link TicketContainer}
   */
  public static void updateTicketProviders(Context context, Object transportObject)
  {
    // Any object that is not a TicketContainer is ignored.
    TicketContainer ticketContainer = null;
    if (transportObject instanceof TicketContainer)
    {
      ticketContainer = (TicketContainer) transportObject;

      TransportProvidersList providersList = TransportProviderStorage.loadProvidersList(context);

      // Tickets go to TicketUtils.sendTickets before their provider ids are resolved in the loop
      // below.
      TicketUtils.sendTickets(context, ticketContainer);

      for (TransportTicket ticket : ticketContainer.getTransportTickets())
      {
        TransportProvider transportProvider = null;
        if (providersList != null)
        {
          // For a provider id of -1, the provider is looked up by the ticket's name instead of by
          // id.
          if (ticket.getProviderId() != -1)
          {
            transportProvider = providersList.getTransportProvider(ticket.getProviderId());
          }
          else
          {
            transportProvider = providersList.getParkingAreaListElementByName(ticket.getName());
          }
        }
        // When a provider is found, its id is written back to the ticket, QR times are applied and
        // the provider is marked selected. With no stored provider list, no ticket is changed.
        if (transportProvider != null)
        {
          ticket.setProviderId(transportProvider.getId());
          TicketUtils.applyQrTimes(context, ticket);          
          SelectedProvidersStore.setTransportProviderSelected(context, transportProvider, true);         
        }
      }
    }
  }
}
