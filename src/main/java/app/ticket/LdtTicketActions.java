/*
 * Starts long-distance ticket purchases and follows them up through background request tasks whose
 * listeners turn results into LDTTicketCallback or BooleanCallback calls. buyTicket sends the
 * purchase and fetchOrderTickets queries an order's status; both finish a returned ticket
 * container by stamping it, saving it to history and delivering it. Two static fields are shared
 * between calls: startTime, set by buyTicket and used as the base for default expiry, and
 * currentTask, the latest order-status task, which the CVV listener can cancel. confirmTickets and
 * confirmTicketsSilently conclude received tickets, with and without a PIN and user feedback.
 */
package app.ticket;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.actions.SecurePaymentAuth;
import app.callback.BooleanCallback;
import app.callback.LDTTicketCallback;
import app.callback.TaskCallback;
import app.support.TimeUtils;

import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener;
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.LDTHistoryAccessor;
import pl.melsavo.app.activities.P243dsActivity;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.TicketConcluded;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.SingleRequestTask;

import request.ConcludeTicketRequest;
import purchase.BuyRequest;
import request.order.OrderStatusRequest;

/**
 * Actions related to long distance transport tickets
 */
public abstract class LdtTicketActions {
	/**
	 * Set only by buyTicket; it stays 0 until the first purchase, and fetchOrderTickets reuses
	 * whatever the last purchase stored.
	 */
	private static long startTime;

	static long getStartTime() {
		return startTime;
	}

	/**
	 * Package-level entry to the private history save, called from the task listeners.
	 */
	static void storeTickets(Context context, LDTTicketContainer container) {
		saveToHistory(context, container);
	}

	public static void buyTicket(final Context context, final FavoriteLDTTicket ticket, final int paymentMethod,
			final String cardToken, final LDTTicketCallback callback, final TaskCallback taskCallback) {
		// Captured before the request, so default expiry is measured from the purchase start.
		startTime = TimeUtils.estimateTime();

		// The device's ANDROID_ID is sent along with the connection id, payment method and card
		// token.
		BuyRequest buyRequest = new BuyRequest(ticket.getConnection().getId(), paymentMethod, getAndroidId(context), cardToken);

		DialogTask task = new DialogTask(context, buyRequest);
		task.setProgressMessageRes(R.string.ldt_buyingTicketMessage);
		task.setCallback(taskCallback);

		task.setSuspended(true);
		task.setListener(new AbstractAsyncTask.TaskListener() {

			@Override
			public void onSuccess(Object result) {
				// A ticket container is finished locally and delivered; an order response is
				// passed to onTicketBought with the ticket and payment method; any other result
				// becomes an UnknownException.
				if (result instanceof LDTTicketContainer) {
					LDTTicketContainer container = (LDTTicketContainer) result;
					MainApplicationFragment.firstLaunch = true;

					for (TransportTicket tic : container.getTickets()) {
						tic.setProviderId(ticket.getProvider().getId());

						if(tic.getValidToTimestamp() == null) {
							// 10,800,000 ms is 3 × 3,600,000; for example, a startTime of
							// 1,000,000 yields 11,800,000.
							tic.setValidToTimestamp(LdtTicketActions.getStartTime() + 10800000); //+3 hours
						}
					}

					// Saved before the callback, so the tickets are already in history when
					// onTicketContainer runs.
					LdtTicketActions.storeTickets(context, container); // Save all tickets at once
					callback.onTicketContainer(container);


				} else if (result instanceof BuyTicketOrderResponse) {
					callback.onTicketBought((BuyTicketOrderResponse) result, ticket, paymentMethod);
				} else {
					callback.onError(new UnknownException(context.getString(R.string.unknown_parking_ticket_excepcion)));
				}
			}

			@Override
			public void onFailure(Exception e) {
				callback.onError(e);
			}

			@Override
			public void onEmpty() {
				// do nothing
			}
		});
		task.execute();
	}

	/**
	 * The container must hold at least one ticket, since with none tickets[0] throws. Several
	 * tickets go in one request as an id array.
	 */
	public static void confirmTickets(Context context, LDTTicketContainer container, BooleanCallback callback, String pin) {
		ConcludeTicketRequest request;
		LDTTicket[] tickets =  container.getTickets();

		if (tickets.length > 1) {
			long[] ticketIds = new long[tickets.length];
			for(int i = 0; i < ticketIds.length; i++) {
				ticketIds[i] = tickets[i].getId();
			}
			request = new ConcludeTicketRequest(ticketIds, pin);
		} else {
			request = new ConcludeTicketRequest(tickets[0].getId(), pin);
		}

		RetryingRequestTask task = new RetryingRequestTask(context, request);
		task.setMessageRes(R.string.new_parking_ticket_confirmation);
		task.setToastMessageRes(R.string.new_parking_ticket_confirmed);
		task.setListener(new AbstractAsyncTask.TaskListener() {

			@Override
			public void onSuccess(Object deliveredObject) {
				// Any other delivered object produces no callback at all.
				if (deliveredObject instanceof TicketConcluded) {
					callback.onResult(true);
				}
			}

			@Override
			public void onFailure(Exception e) {
				// Failure reports both the exception and false, in that order.
				callback.onError(e);
				callback.onResult(false);
			}

			@Override
			public void onEmpty() {
				// do nothing
			}
		});
		task.execute();
	}

	public static void fetchOrderTickets(final Context context, final BuyTicketOrderResponse orderResponse,
			final FavoriteLDTTicket ticket, final int paymentMethod, final LDTTicketCallback callback,
			final TaskCallback taskCallback, long delay) {

		OrderStatusRequest orderStatusRequest = new OrderStatusRequest(orderResponse.getOrderNumber());
		// Stored in the static field so createCvvListener can cancel it; each call replaces the
		// previous task.
		currentTask = new DialogTask(context, orderStatusRequest);

		String msg = context.getString(R.string.ldt_fetchOrderTicketMessage);
		currentTask.setProgressMessage(msg);
		currentTask.setSuspended(true);
		currentTask.setCallback(taskCallback);

		currentTask.setListener(new AbstractAsyncTask.TaskListener() {

			@Override
			public void onSuccess(Object deliveredObject) {
				// Handled as in buyTicket's listener: provider id, default expiry from the last
				// purchase's startTime, history save, then delivery.
				if (deliveredObject instanceof LDTTicketContainer) {
					LDTTicketContainer container = (LDTTicketContainer) deliveredObject;
					MainApplicationFragment.firstLaunch = true;
					for (TransportTicket tic : container.getTickets()) {
						tic.setProviderId(ticket.getProvider().getId());

						if(tic.getValidToTimestamp() == null) {
							tic.setValidToTimestamp(LdtTicketActions.getStartTime() + 10800000); //+3 hours
						}

					}

					LdtTicketActions.storeTickets(context, container); // save fetched tickets to history

					callback.onTicketContainer(container);
				} else if (deliveredObject instanceof BuyTicketOrderResponse) {
					callback.onTicketBought((BuyTicketOrderResponse) deliveredObject, ticket, paymentMethod);
				} else {
					callback.onError(new UnknownException(context.getString(R.string.unknown_parking_ticket_excepcion)));
				}
			}

			@Override
			public void onFailure(Exception e) {
				// Not-ready and connection failures return the original order through
				// onTicketBought; every other failure records the current time under ACTION_CLOSE
				// in the default preferences before onError.
				boolean showBuyDialog = e instanceof OrderNotReadyException || e instanceof InternetConnectionException;
				if (showBuyDialog) {
					callback.onTicketBought(orderResponse, ticket, paymentMethod);
				} else {
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit().putLong("ACTION_CLOSE", System.currentTimeMillis()).apply();
					callback.onError(e);
				}
			}

			@Override
			public void onEmpty() {
				// do nothing
			}
		});

		if (delay > 0) {
			final DialogTask delayedTask = currentTask;
			// The no-argument Handler binds to the calling thread's Looper, so this must be called
			// from a thread that has one. The cancel check runs when the delay ends, so a cancel
			// in the meantime stops execution.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!delayedTask.isCancelled()) {
						delayedTask.execute();
					}
				}
			}, delay);
		} else if (!currentTask.isCancelled()) {
			currentTask.execute();
		}

		// Starts right after the task is scheduled, not after it completes; context must be an
		// Activity for the cast.
		if (SecurePaymentAuth.isCardPayment()) {
			SecurePaymentAuth.start3dsAuthorization((Activity) context, orderResponse.getOrderNumber(),
					result -> P243dsActivity.start(context, result));
		}
	}
	/**
	 * Null until fetchOrderTickets first runs; the CVV listener reads it when a status arrives,
	 * not when the listener is made.
	 */
	private static DialogTask currentTask;

	public static CvvValidationListener createCvvListener() {
		return status -> {
			// Only CANCEL_PAYMENT triggers the cancel; a delayed task cancelled before its delay
			// ends is then never executed.
			if (status.equals(CvvPaymentStatus.CANCEL_PAYMENT)) {
				currentTask.cancel(true);
			}
		};
	}

	private static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Marks the tickets as concluded without displaying any notifications.
	 *
	 * @param context
	 * 		Context in which this method was called.
	 * @param container
	 * 		Object containing tickets.
	 */
	public static void confirmTicketsSilently(Context context, LDTTicketContainer container) {
		// Same id collection as confirmTickets, but without a PIN; an empty container fails at
		// tickets[0].
		ConcludeTicketRequest request;
		LDTTicket[] tickets =  container.getTickets();

		if (tickets.length > 1) {
			long[] ticketIds = new long[tickets.length];

			for(int i = 0; i < ticketIds.length; i++) {
				ticketIds[i] = tickets[i].getId();
			}
			request = new ConcludeTicketRequest(ticketIds);
		} else {
			request = new ConcludeTicketRequest(tickets[0].getId());
		}

		// Every outcome is ignored, so the caller learns nothing about success.
		SingleRequestTask task = new SingleRequestTask(context, request);
		task.setListener(new AbstractAsyncTask.TaskListener() {

			@Override
			public void onSuccess(Object deliveredObject) {
				// do nothing
			}

			@Override
			public void onFailure(Exception e) {
				// do nothing
			}

			@Override
			public void onEmpty() {
				// do nothing
			}
		});
		task.execute();
	}

	//================================
	// model access
	//================================

	private static void saveToHistory(Context context, LDTTicketContainer ticketContainer) {
		// The accessor may be null, in which case nothing is saved and no error is raised.
		LDTHistoryAccessor ldtHistoryAccessor = LDTHistoryAccessor.getInstance(context);
		if (ldtHistoryAccessor != null)
			ldtHistoryAccessor.add(context, ticketContainer);
	}

}
