/*
 * Runs the Parkfield parking purchase. buyTicket places the order and passes its order number to
 * startPayment. That starts a payment-confirmation task (payFor) and, when the 3-D Secure monitor
 * is enabled, watches for a URL to open in P243dsActivity. A successful payment confirmation leads
 * to confirmTicketFor, which concludes the ticket before success is reported. "Order not ready"
 * and connection failures are retried on the main looper, with delays from RetryTimer, until it
 * returns no delay or the task is cancelled. The only shared state is the latest payment task,
 * which cancelTask cancels.
 */
package pl.melsavo.app.operations.parking

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import listeners.ResponseListener
import listeners.UrlListener
import network.RequestExecutor
import network.RetryTimer
import parkfieldapi.ParkfieldDetailRequest
import parkfieldapi.ParkfieldPayRequest
import paymentapi.ParkfieldPaymentConfirmRequest
import payments.PaymentMonitor
import payments.ThreeDsMonitor
import pl.melsavo.app.R
import pl.melsavo.app.activities.P243dsActivity
import pl.melsavo.app.exceptions.InternetConnectionException
import pl.melsavo.app.exceptions.OrderNotReadyException
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse
import pl.melsavo.app.model.pojo.TicketConcluded
import pl.melsavo.app.model.pojo.parking.ParkfieldDetailDtoResponse
import pl.melsavo.app.model.pojo.parking.ParkfieldPaymentConfirmDtoResponse
import pl.melsavo.app.task.RequestTask
import ticketapi.PaymentConfirm
import timing.TimeSource

object ParkfieldOperation {
    /**
     * Holds only the latest payment task, because each retry replaces it; cancelTask therefore
     * acts on whichever attempt is current.
     */
    private var currentTask: RequestTask? = null

    val task: RequestTask?
        get() = currentTask

    private fun confirmTicketFor(
        context: Context,
        orderNumber: String,
        response: ParkfieldPaymentConfirmDtoResponse,
        onParkConfirm: (ParkfieldPaymentConfirmDtoResponse) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // toLong throws NumberFormatException here if the ticket field is not numeric, before any
        // request is sent.
        val request = PaymentConfirm(response.ticket.toLong(), orderNumber)
        RequestExecutor.executeRequest(
            TicketConcluded::class.java,
            context,
            request,
            R.string.please_wait,
            true,
            object : ResponseListener {
                override fun onSuccess(dataResponse: Any?) {
                    // A null body counts as a failure, reported as NullPointerException, so
                    // success is only called with a concluded ticket.
                    val data = dataResponse as TicketConcluded?
                    if (data != null) {
                        onParkConfirm(response)
                    } else {
                        onError(NullPointerException())
                    }
                }

                override fun onFailure(exception: Exception) {
                    onError(exception)
                }
            })
    }

    private fun payFor(
        context: Activity,
        orderNumber: String,
        timeStamp: Long,
        success: (ParkfieldPaymentConfirmDtoResponse) -> Unit,
        error: (Exception) -> Unit
    ) {
        val request = ParkfieldPaymentConfirmRequest(orderNumber)
        // The task is kept so that a pending retry can check whether it was cancelled in the
        // meantime.
        currentTask =
            RequestExecutor.startTask(
                ParkfieldPaymentConfirmDtoResponse::class.java,
                context,
                request,
                R.string.please_wait,
                true,
                object : ResponseListener {
                    override fun onSuccess(dataResponse: Any?) {
                        val data = dataResponse as ParkfieldPaymentConfirmDtoResponse?
                        if (data != null) {
                            confirmTicketFor(context, orderNumber, data, success, error)
                        } else {
                            error(NullPointerException())
                        }
                    }

                    override fun onFailure(exception: Exception) {
                        // The original timeStamp is passed unchanged into every retry. Once
                        // nextDelay returns zero or less, a retryable failure becomes final.
                        val delay = RetryTimer.nextDelay(timeStamp)
                        // Retry later while the order is not ready yet or the connection failed
                        if ((exception is OrderNotReadyException || exception is InternetConnectionException) && delay > 0) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                // This checks the current task when the delay expires, so a
                                // cancelTask call made during the wait stops the retry chain.
                                if (task?.isCancelled == true) {
                                    error(
                                        TicketHasBeenCanceledException(
                                            context.getString(R.string.TICKET_HAS_BEEN_CANCELED)
                                        )
                                    )
                                } else {
                                    // A retry goes through startPayment rather than payFor, so the
                                    // 3-D Secure monitor is started again as well when enabled.
                                    startPayment(context, orderNumber, timeStamp, success, error)
                                }
                            }, delay.toLong())
                        } else {
                            // A final failure closes any open 3-D Secure screen before the error
                            // is reported.
                            P243dsActivity.close(context)
                            error(exception)
                        }
                    }
                })
    }

    fun cancelTask() {
        currentTask?.cancel(true)
    }

    private fun startPayment(
        context: Activity,
        orderNumber: String,
        timeStamp: Long,
        listener: (ParkfieldPaymentConfirmDtoResponse) -> Unit,
        onError: (Exception) -> Unit
    ) {
        payFor(context, orderNumber, timeStamp, listener, onError)
        // When the monitor is disabled, only the confirmation task runs and no 3-D Secure screen
        // is opened.
        if (!ThreeDsMonitor.isEnabled()) {
            return
        }

        ThreeDsMonitor.start(context, orderNumber, object : UrlListener {
            override fun onUrl(url: String) {
                P243dsActivity.start(context, url)
            }
        })
    }

    fun fetchParkfieldDetail(
        context: Context,
        licencePlate: String,
        parSysId: String,
        success: (ParkfieldDetailDtoResponse) -> Unit,
        error: (Exception) -> Unit
    ) {
        val request = ParkfieldDetailRequest(licencePlate, parSysId)
        // This variant takes no boolean flag, unlike the purchase calls; any null body is turned
        // into an error.
        RequestExecutor.execute(ParkfieldDetailDtoResponse::class.java, context, request, R.string.please_wait, object : ResponseListener {
            override fun onSuccess(dataResponse: Any?) {
                val detail = dataResponse as ParkfieldDetailDtoResponse?
                if (detail != null) {
                    success(detail)
                } else {
                    error(NullPointerException())
                }
            }

            override fun onFailure(exception: Exception) {
                error(exception)
            }
        })
    }

    fun buyTicket(
        context: Activity,
        licencePlate: String,
        transaction: String,
        from: String,
        to: String,
        amount: String,
        success: (ParkfieldPaymentConfirmDtoResponse) -> Unit,
        error: (Exception) -> Unit
    ) {
        // Both monitors are switched off before a new order, so flags left over from an earlier
        // purchase cannot affect this one.
        PaymentMonitor.active = false
        ThreeDsMonitor.active = false
        val order = ParkfieldPayRequest(licencePlate, transaction, from, to, amount)
        RequestExecutor.executeRequest(
            BuyTicketOrderResponse::class.java,
            context,
            order,
            R.string.please_wait,
            true,
            object : ResponseListener {
                override fun onSuccess(dataResponse: Any?) {
                    val buyTicketOrderResponse = dataResponse as BuyTicketOrderResponse?
                    if (buyTicketOrderResponse != null) {
                        // The current time becomes the reference timestamp for every later retry
                        // of this order's payment.
                        startPayment(
                            context,
                            buyTicketOrderResponse.orderNumber,
                            TimeSource.now(),
                            { success(it) },
                            { error(it) }
                        )
                    } else {
                        error(NullPointerException())
                    }
                }

                override fun onFailure(exception: Exception) {
                    error(exception)
                }
            })
    }
}
