/*
 * Runs a parkfield ticket purchase as a chain of asynchronous requests: an optional detail lookup,
 * then an order, then repeated order-status polling until the payment is confirmed, then a
 * conclude request. Each private callback class handles one step and starts the next. A null
 * response at any step is reported to the caller's error transformer as a NullPointerException.
 * The only shared state is the task field, which holds the latest status poll so that cancelTask
 * can stop it and a pending retry can notice the cancellation. For card payments, each time
 * polling starts an authorization is also requested, and any URL it returns is shown in
 * P243dsActivity.
 */
package app.parking

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.actions.PayUPayments
import app.actions.SecurePaymentAuth
import app.callback.MessageCallback
import app.callback.ResultCallback
import app.func.Transformer
import app.support.TimeUtils
import sync.DataSyncManager
import sync.ElapsedTimeCalculator
import pl.melsavo.app.R
import pl.melsavo.app.activities.P243dsActivity
import pl.melsavo.app.exceptions.InternetConnectionException
import pl.melsavo.app.exceptions.OrderNotReadyException
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse
import pl.melsavo.app.model.pojo.TicketConcluded
import pl.melsavo.app.model.pojo.parking.ParkfieldDetailDtoResponse
import pl.melsavo.app.model.pojo.parking.ParkfieldPaymentConfirmDtoResponse
import pl.melsavo.app.task.DialogTask
import request.ConcludeTicketRequest
import request.order.OrderStatusRequest
import parking.ParkfieldDetailed
import parking.ParkfieldPay

object ParkfieldPaymentManager {

    /**
     * Holds only the most recent status-poll task, and each poll or retry overwrites it. The
     * detail and order requests are never stored here, so cancelTask cannot stop them.
     */
    private var task: DialogTask? = null

    private class ParkfieldDetailCallback(
        private val success: Transformer,
        private val error: Transformer
    ) : ResultCallback {

        override fun onSuccess(data: Any?) {
            onDetailLoaded(data as ParkfieldDetailDtoResponse?)
        }

        override fun onFailure(exception: Exception?) {
            error.apply(exception)
        }

        private fun onDetailLoaded(response: ParkfieldDetailDtoResponse?) {
            if (response != null) success.apply(response) else error.apply(NullPointerException())
        }
    }

    /**
     * On success this callback does not call the caller back. It hands the order number to the
     * polling stage instead, so the caller's success fires only after the ticket has been
     * concluded.
     */
    private class BuyOrderCallback(
        private val activity: Activity,
        private val error: Transformer,
        private val success: Transformer
    ) : ResultCallback {

        override fun onSuccess(data: Any?) {
            onOrderCreated(data as BuyTicketOrderResponse?)
        }

        override fun onFailure(exception: Exception?) {
            error.apply(exception)
        }

        private fun onOrderCreated(response: BuyTicketOrderResponse?) {
            if (response != null) {
                // TimeUtils.estimateTime() is read once here, and that same timeout is passed
                // unchanged through every later retry. The wrappers forward the value and return
                // Unit, so whatever the caller's transformers return is discarded.
                startParkfieldPayment(
                    activity,
                    response.orderNumber,
                    TimeUtils.estimateTime(),
                    Transformer {
                        success.apply(it)
                        Unit
                    },
                    Transformer {
                        error.apply(it)
                        Unit
                    }
                )
            } else {
                error.apply(NullPointerException())
            }
        }
    }

    /**
     * Each poll gets its own instance. A retry builds a new one with the same order id,
     * transformers and timeout, so the timeout read when the order was created stays fixed for
     * every retry.
     */
    private class PaymentConfirmCallback(
        private val activity: Activity,
        private val orderId: String,
        private val success: Transformer,
        private val error: Transformer,
        private val timeout: Long
    ) : ResultCallback {

        override fun onSuccess(data: Any?) {
            onPaymentConfirmed(data as ParkfieldPaymentConfirmDtoResponse?)
        }

        /**
         * A retry needs both a retryable exception (order not ready or no connection) and a
         * positive delay from retryDelay for this timeout. For example, with a delay of 1500 the
         * poll restarts after 1.5 s. With a delay of 0 or less, or with any other exception,
         * P243dsActivity.closeActivity runs and the exception goes to error.
         */
        override fun onFailure(exception: Exception?) {
            val timeoutMilliseconds = ElapsedTimeCalculator.retryDelay(timeout)
            if ((exception is OrderNotReadyException || exception is InternetConnectionException)
                && timeoutMilliseconds > 0
            ) {
                // Posting to the main looper means the retry, and the new poll it starts, run on
                // the UI thread once the delay has passed.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        retryPayment(activity, error, orderId, timeout, success)
                    },
                    timeoutMilliseconds.toLong()
                )
            } else {
                P243dsActivity.closeActivity(activity)
                error.apply(exception)
            }
        }

        // Polls again unless the running task has been cancelled in the meantime.
        private fun retryPayment(
            activity: Activity,
            error: Transformer,
            orderId: String,
            timeout: Long,
            success: Transformer
        ) {
            // Reads the shared field, so a cancelTask call made during the delay is seen here. The
            // check runs before a new poll overwrites task.
            val currentTask = getTask()
            if (currentTask != null && currentTask.isCancelled) {
                val message = activity.getString(R.string.TICKET_HAS_BEEN_CANCELED)
                error.apply(TicketHasBeenCanceledException(message))
                return
            }
            // The restart goes through startParkfieldPayment, so the card authorization step is
            // requested again on every retry, not only on the first poll.
            startParkfieldPayment(activity, orderId, timeout, success, error)
        }

        private fun onPaymentConfirmed(response: ParkfieldPaymentConfirmDtoResponse?) {
            if (response != null) {
                // The activity also serves as the Context for the conclude request.
                concludeParkfieldPayment(activity, orderId, response, success, error)
            } else {
                error.apply(NullPointerException())
            }
        }
    }

    /**
     * The caller's success receives the confirm response from the polling step, not the conclude
     * result. The concluded object only has to be non-null.
     */
    private class TicketConcludedCallback(
        private val success: Transformer,
        private val response: ParkfieldPaymentConfirmDtoResponse,
        private val error: Transformer
    ) : ResultCallback {

        override fun onSuccess(data: Any?) {
            onTicketConcluded(data as TicketConcluded?)
        }

        override fun onFailure(exception: Exception?) {
            error.apply(exception)
        }

        private fun onTicketConcluded(concluded: TicketConcluded?) {
            if (concluded != null) success.apply(response) else error.apply(NullPointerException())
        }
    }

    /**
     * Starts P243dsActivity from the given activity with each URL that the authorization flow
     * delivers.
     */
    private class OpenUrlCallback(
        private val activity: Activity
    ) : MessageCallback {

        override fun onMessage(url: String) {
            P243dsActivity.start(activity, url)
        }
    }

    /**
     * Exposes the current poll task so that a pending retry can check whether it was cancelled.
     */
    fun getTask(): DialogTask? = task
    fun fetchParkfieldDetail(context: Context, licencePlate: String, parSysId: String, success: Transformer, error: Transformer) {
        DataSyncManager.startQuietTask(ParkfieldDetailDtoResponse::class.java, context, ParkfieldDetailed(licencePlate, parSysId), R.string.please_wait, ParkfieldDetailCallback(success, error))
    }

    /**
     * Cancels only the stored poll task. A retry that is already posted still runs, but if the
     * task then reads as cancelled, it reports TicketHasBeenCanceledException instead of polling
     * again.
     */
    fun cancelTask() {
        task?.cancel(true)
    }

    fun buyParkfieldTicket(context: Activity, licencePlate: String, transaction: String, from: String, to: String, amount: String, success: Transformer, error: Transformer) {
        // Both payment flags are cleared before every order, so values left by an earlier payment
        // are not seen by this flow.
        PayUPayments.paymentInProgress = false
        SecurePaymentAuth.paymentStarted = false
        DataSyncManager.executeTask(BuyTicketOrderResponse::class.java, context, ParkfieldPay(licencePlate, transaction, from, to, amount), R.string.please_wait, true, BuyOrderCallback(context, error, success))
    }

    private fun startParkfieldPayment(
        activity: Activity,
        orderId: String,
        timeout: Long,
        success: Transformer,
        error: Transformer
    ) {
        // Polling starts before authorization is requested, so task already holds this poll while
        // authorization runs.
        pollPaymentConfirm(activity, orderId, timeout, success, error)
        handleDsAuthentication(activity, orderId)
    }

    private fun pollPaymentConfirm(activity: Activity, orderId: String, timeout: Long, success: Transformer, error: Transformer) {
        task = DataSyncManager.startTask(
            ParkfieldPaymentConfirmDtoResponse::class.java,
            activity,
            OrderStatusRequest(orderId),
            R.string.please_wait,
            true,
            PaymentConfirmCallback(activity, orderId, success, error, timeout)
        )
    }

    private fun handleDsAuthentication(activity: Activity, orderId: String) {
        // Non-card payments skip authorization and are confirmed by polling alone.
        if (!SecurePaymentAuth.isCardPayment()) return

        SecurePaymentAuth.start3dsAuthorization(activity, orderId, OpenUrlCallback(activity))
    }

    private fun concludeParkfieldPayment(context: Context, orderId: String, response: ParkfieldPaymentConfirmDtoResponse, success: Transformer, error: Transformer) {
        // The ticket value from the confirm response becomes the transaction id, which is sent
        // together with the order number.
        val transactionId = response.ticket.toLong()
        DataSyncManager.executeTask(
            TicketConcluded::class.java,
            context,
            ConcludeTicketRequest(transactionId, orderId),
            R.string.please_wait,
            true,
            TicketConcludedCallback(success, response, error)
        )
    }
}
