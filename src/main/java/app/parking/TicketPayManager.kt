/*
 * Pays for a looked-up parking ticket through a chain of asynchronous requests: an encrypted
 * price-detail lookup, an order for the ticket, order-status polling with delayed retries, and
 * then a conclude request. At the end the caller's success receives the confirmed payment
 * response. Each private callback class finishes one step and starts the next, and a null response
 * becomes a NullPointerException for the error transformer. The task field is the only shared
 * state: it holds the latest poll so that cancelTask can stop it and pending retries can notice
 * the cancellation. For card payments, every poll start also requests an authorization, and any
 * URL it returns is shown in P243dsActivity.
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
import pl.melsavo.app.model.pojo.parking.TicketPayDtoResponse
import pl.melsavo.app.model.pojo.parking.TicketVPDtoResponse
import pl.melsavo.app.task.DialogTask
import request.ConcludeTicketRequest
import request.order.OrderStatusRequest
import parking.VillaProGetPriceDetails
import parking.VillaProPay

object TicketPayManager {

    /**
     * Overwritten by each poll and retry. The price lookup and order tasks are not kept here, so
     * only polling can be cancelled.
     */
    private var task: DialogTask? = null

    /**
     * Passes a non-null price-detail response to success unchanged.
     */
    private class TicketVpCallback(
        private val success: Transformer,
        private val error: Transformer
    ) : ResultCallback {

        override fun onSuccess(data: Any?) {
            onTicketVpLoaded(data as TicketVPDtoResponse?)
        }

        override fun onFailure(exception: Exception?) {
            error.apply(exception)
        }

        private fun onTicketVpLoaded(response: TicketVPDtoResponse?) {
            if (response != null) success.apply(response) else error.apply(NullPointerException())
        }
    }

    /**
     * On a created order this callback does not call the caller back. It starts polling with the
     * order number, so success is reached only through the conclude step.
     */
    private class TicketPayOrderCallback(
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
                // The timeout is read once and passed unchanged through all retries. The wrappers
                // forward the value and return Unit, discarding what the caller's
                // transformers return.
                startTicketPay(
                    activity,
                    response.orderNumber,
                    TimeUtils.estimateTime(),
                    Transformer { success.apply(it); Unit },
                    Transformer { error.apply(it); Unit }
                )
            } else {
                error.apply(NullPointerException())
            }
        }
    }

    /**
     * Each poll gets its own instance, and a retry builds a new one with the same order id,
     * transformers and timeout.
     */
    private class TicketPayConfirmCallback(
        private val activity: Activity,
        private val orderId: String,
        private val success: Transformer,
        private val error: Transformer,
        private val timeout: Long
    ) : ResultCallback {

        override fun onSuccess(data: Any?) {
            onPaymentConfirmed(data as TicketPayDtoResponse?)
        }

        /**
         * A retry needs both a retryable exception (order not ready or no connection) and a
         * positive delay from retryDelay. For example, with a delay of 2000 the poll restarts
         * after 2 s. Once the delay is 0 or less, or for any other exception,
         * P243dsActivity.closeActivity runs and the exception goes to error.
         */
        override fun onFailure(exception: Exception?) {
            val timeoutMilliseconds = ElapsedTimeCalculator.retryDelay(timeout)
            if ((exception is OrderNotReadyException || exception is InternetConnectionException)
                && timeoutMilliseconds > 0
            ) {
                Handler(Looper.getMainLooper()).postDelayed(
                    { retryPayment(activity, error, orderId, timeout, success) },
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
            // The cancel check runs before the new poll is assigned to task, so it sees the same
            // task that cancelTask acted on.
            val currentTask = getTask()
            if (currentTask != null && currentTask.isCancelled) {
                val message = activity.getString(R.string.TICKET_HAS_BEEN_CANCELED)
                error.apply(TicketHasBeenCanceledException(message))
                return
            }
            // The restart goes through startTicketPay, so authorization is requested again with
            // each re-poll.
            startTicketPay(activity, orderId, timeout, success, error)
        }

        private fun onPaymentConfirmed(response: TicketPayDtoResponse?) {
            if (response != null) {
                concludeTicketPay(activity, orderId, response, success, error)
            } else {
                error.apply(NullPointerException())
            }
        }
    }

    /**
     * The caller's success gets the earlier confirm response, and the conclude result is only
     * checked for null.
     */
    private class TicketPayConcludedCallback(
        private val success: Transformer,
        private val response: TicketPayDtoResponse,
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

    private class TicketPayOpenUrlCallback(
        private val activity: Activity
    ) : MessageCallback {

        override fun onMessage(url: String) {
            P243dsActivity.start(activity, url)
        }
    }

    fun getTask(): DialogTask? = task

    /**
     * Cancels only the poll task. A retry that is already waiting will report
     * TicketHasBeenCanceledException if the task then reads as cancelled.
     */
    fun cancelTask() {
        task?.cancel(true)
    }

    fun fetchTicketVp(context: Context, licencePlate: String, parSysId: String, success: Transformer, error: Transformer) {
        // The price-detail request is marked encrypted, while the order, status and conclude
        // requests built in this file are not.
        val request = VillaProGetPriceDetails(licencePlate, parSysId).apply { setEncrypted(true) }
        DataSyncManager.startQuietTask(TicketVPDtoResponse::class.java, context, request, R.string.please_wait, TicketVpCallback(success, error))
    }

    fun orderTicket(context: Activity, ticketId: String, villaProId: String, success: Transformer, error: Transformer) {
        // Both payment flags are cleared before each order, so the new order starts without values
        // left by a previous one.
        PayUPayments.paymentInProgress = false
        SecurePaymentAuth.paymentStarted = false
        DataSyncManager.executeTask(BuyTicketOrderResponse::class.java, context, VillaProPay(ticketId, villaProId), R.string.please_wait, true, TicketPayOrderCallback(context, error, success))
    }

    private fun startTicketPay(activity: Activity, orderId: String, timeout: Long, success: Transformer, error: Transformer) {
        // The poll is stored in task before authorization is requested.
        pollTicketPayConfirm(activity, orderId, timeout, success, error)
        handleDsAuthentication(activity, orderId)
    }

    private fun pollTicketPayConfirm(activity: Activity, orderId: String, timeout: Long, success: Transformer, error: Transformer) {
        task = DataSyncManager.startTask(TicketPayDtoResponse::class.java, activity, OrderStatusRequest(orderId), R.string.please_wait, true, TicketPayConfirmCallback(activity, orderId, success, error, timeout))
    }

    private fun handleDsAuthentication(activity: Activity, orderId: String) {
        // Non-card payments are confirmed by polling alone.
        if (!SecurePaymentAuth.isCardPayment()) return
        SecurePaymentAuth.start3dsAuthorization(activity, orderId, TicketPayOpenUrlCallback(activity))
    }

    private fun concludeTicketPay(context: Context, orderId: String, response: TicketPayDtoResponse, success: Transformer, error: Transformer) {
        // Sends a fixed -1 along with the order number. Nothing from the confirm response goes
        // into the request; the response is kept only to hand to success.
        DataSyncManager.executeTask(TicketConcluded::class.java, context, ConcludeTicketRequest(-1, orderId), R.string.please_wait, true, TicketPayConcludedCallback(success, response, error))
    }
}
