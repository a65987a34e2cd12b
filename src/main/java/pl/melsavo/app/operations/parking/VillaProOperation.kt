/*
 * Looks up parking tickets by plate and runs a ticket payment through remote requests sent via
 * TaskRunner. getVillaProPay clears the shared PaymentStatus and WebPayment flags, submits a pay
 * request, then passes the returned order number to placeOrder. placeOrder starts polling for the
 * payment result and, when web payment is enabled, opens its URL in P243dsActivity. Polling is
 * retried after RetryDelay delays on OrderNotReadyException or InternetConnectionException, and a
 * received result is concluded before success is called. The polling task is kept in the shared
 * currentTask so cancelPayment can stop it and later retries see the cancellation.
 */
package pl.melsavo.app.operations.parking

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import villaprorequest.TicketByPlateRequest
import villaprorequest.VillaProPayRequest

import payment.PaymentStatus
import payment.WebPayment

import listener.ResponseListener
import listener.UrlListener

import payrequest.TicketPayRequest

import pl.melsavo.app.R
import pl.melsavo.app.activities.P243dsActivity
import pl.melsavo.app.exceptions.InternetConnectionException
import pl.melsavo.app.exceptions.OrderNotReadyException
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse
import pl.melsavo.app.model.pojo.TicketConcluded
import pl.melsavo.app.model.pojo.parking.TicketPayDtoResponse
import pl.melsavo.app.model.pojo.parking.TicketVPDtoResponse
import pl.melsavo.app.task.RequestTask

import taskrunner.RetryDelay
import taskrunner.TaskRunner

import timing.PaymentTimeout

import request.ConcludeTicketRequest

object VillaProOperation {
    /**
     * Holds only the latest polling task, because every requestPayment call overwrites it, so
     * cancelPayment and the retry check both act on the most recent attempt.
     */
    private var currentTask : RequestTask? = null

    fun cancelPayment() {
        // A retry that is already scheduled checks isCancelled on this task and then reports
        // TicketHasBeenCanceledException instead of polling again.
        currentTask?.cancel(true)
    }

    fun getCurrentTask(): RequestTask? {
        return currentTask
    }

    fun fetchTicketByPlate(context: Context, licencePlate: String, parSysId: String, success: (TicketVPDtoResponse) -> Unit, error: (Exception?) -> Unit) {
        val request = TicketByPlateRequest(licencePlate, parSysId)
        request.setFlag(true)

        TaskRunner.execute(
            TicketVPDtoResponse::class.java,
            context,
            request,
            R.string.please_wait,
            object : ResponseListener<TicketVPDtoResponse> {
                override fun onResponse(response: TicketVPDtoResponse?) {
                    // A null body is turned into an error with NullPointerException, so success
                    // never receives null.
                    if (response != null) {
                        success(response)
                    } else {
                        error(NullPointerException())
                    }
                }

                override fun onError(exception: Exception?) {
                    error(exception)
                }
            }
        )
    }

    fun getVillaProPay(context: Activity, ticketId: String, villaProId: String, success: (TicketPayDtoResponse) -> Unit, error: (Exception?) -> Unit) {
        PaymentStatus.completed = false
        WebPayment.completed = false

        TaskRunner.submit(
            BuyTicketOrderResponse::class.java,
            context,
            VillaProPayRequest(ticketId, villaProId),
            R.string.please_wait,
            true,
            object : ResponseListener<BuyTicketOrderResponse> {
                override fun onResponse(response: BuyTicketOrderResponse?) {
                    if (response != null) {
                        // The order number from this response drives the rest of the flow, and the
                        // timeout read here is passed unchanged to every retry.
                        placeOrder(context, response.getOrderNumber(), PaymentTimeout.millis(), { success(it) }, { error(it) })
                    } else {
                        error(NullPointerException())
                    }
                }

                override fun onError(exception: Exception?) {
                    error(exception)
                }
            })
    }

    private fun concludeTicket(context: Context, orderNumber: String, response: TicketPayDtoResponse, success: (TicketPayDtoResponse) -> Unit, error: (Exception?) -> Unit) {
        TaskRunner.submit(
            TicketConcluded::class.java,
            context,
            ConcludeTicketRequest(-1L, orderNumber),
            R.string.please_wait,
            true,
            object : ResponseListener<TicketConcluded> {
                override fun onResponse(resp: TicketConcluded?) {
                    if (resp != null) {
                        // Success receives the payment result from polling, not the
                        // TicketConcluded body, which is only checked for null.
                        success(response)
                    } else {
                        error(NullPointerException())
                    }
                }

                override fun onError(exception: Exception?) {
                    error(exception)
                }
            })
    }

    private fun placeOrder(activity: Activity, orderNumber: String, timeoutMillis: Long, success: (TicketPayDtoResponse) -> Unit, error: (Exception?) -> Unit) {
        // Polling starts before the web page is requested, and since each retry calls placeOrder
        // again, openWebPayment is also requested again on every retry.
        requestPayment(activity, orderNumber, timeoutMillis, success, error)
        openWebPayment(activity, orderNumber)
    }

    // Requests the payment result; while the order isn't ready (or the connection fails) it retries after a delay.
    private fun requestPayment(activity: Activity, orderNumber: String, timeoutMillis: Long, success: (TicketPayDtoResponse) -> Unit, error: (Exception?) -> Unit) {
        val request = TicketPayRequest(orderNumber)

        fun retryPayment() {
            // A cancelled task stops the retry loop; otherwise polling and the web page request
            // start over with the same order number and timeout.
            if (currentTask?.isCancelled == true) {
                error(TicketHasBeenCanceledException(activity.getString(R.string.TICKET_HAS_BEEN_CANCELED)))
            } else {
                placeOrder(activity, orderNumber, timeoutMillis, success, error)
            }
        }

        fun handleWebPayment(result: TicketPayDtoResponse?) {
            if (result != null) {
                // A non-null result is not passed straight to success; it must first be concluded
                // on the server, and failures there go to error.
                concludeTicket(activity, orderNumber, result, success, error)
            } else {
                error(NullPointerException())
            }
        }

        fun handleRetryTimeout(exception: Exception?) {
            // The delay is derived from the overall timeout; a value of zero or less means no
            // further retries, so the web payment screen is closed and the last exception is
            // reported.
            val retryDelay = RetryDelay.nextDelay(timeoutMillis)
            if (exception is OrderNotReadyException || exception is InternetConnectionException) {
                if (retryDelay > 0) {
                    // The retry is posted to the main looper, so placeOrder and the new task start
                    // from the main thread after the delay.
                    Handler(Looper.getMainLooper())
                        .postDelayed({ retryPayment() }, retryDelay.toLong())
                } else {
                    P243dsActivity.close(activity)
                    error(exception)
                }
            } else {
                // Any other exception, including null, ends the flow at once, closing the web
                // payment screen before error is called.
                P243dsActivity.close(activity)
                error(exception)
            }
        }

        // The new task replaces the previous one here, which is what lets cancelPayment reach the
        // retry that is currently running.
        currentTask = TaskRunner.startTask(
            TicketPayDtoResponse::class.java,
            activity,
            request,
            R.string.please_wait,
            true,
            object : ResponseListener<TicketPayDtoResponse> {
                override fun onResponse(response: TicketPayDtoResponse?) {
                    handleWebPayment(response)
                }

                override fun onError(exception: Exception?) {
                    handleRetryTimeout(exception)
                }
            })
    }

    private fun openWebPayment(activity: Activity, orderNumber: String) {
        // With web payment disabled only the polling runs, and the payment result still arrives
        // through requestPayment.
        if (!WebPayment.isEnabled()) {
            return
        }
        WebPayment.requestUrl(activity, orderNumber, object : UrlListener {
            override fun onUrl(url: String) {
                P243dsActivity.start(activity, url)
            }
        })
    }
}
