/*
 * Holds the state of the PayU card screens as LiveData streams, each backed by a private
 * MutableLiveData that only this class writes. Each network method sends one request object
 * through DataSyncManager.executeRequest with the activity and an expected response class. Its
 * anonymous ResultCallback casts the result to that class and writes a success or failure Resource
 * into the matching stream. Loading cards also sets the loading flag around the request, and
 * applyDefaultMethod calls loadCards after a success. The post and set methods let the screen
 * write or clear results directly.
 */
package pl.melsavo.app.view.payu

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import repository.PayURepository
import app.callback.ResultCallback
import app.payment.requests.PayUAddCardRequest
import app.payment.requests.PayUDetailsRequest
import app.payment.requests.PayUGetOrderRequest
import app.payment.requests.PayUInitPaymentRequest
import app.payment.requests.PayUPaymentCardsRequest
import app.payment.requests.PayURemoveCardRequest
import app.payment.requests.SetDefaultPayUCardRequest
import resource.Resource
import com.payu.android.front.sdk.payment_library_payment_methods.model.CardPaymentMethod
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus
import pl.melsavo.app.R
import pl.melsavo.app.model.pojo.DefaultPaymentMethod
import pl.melsavo.app.model.pojo.payment.PayUCardResponse
import pl.melsavo.app.model.pojo.payment.PayUCardsResponse
import pl.melsavo.app.model.pojo.payment.PayUDepositDTO
import pl.melsavo.app.model.pojo.payment.PayUDetailsDTO
import pl.melsavo.app.model.pojo.payment.PayUOrderAcceptedDTO
import sync.DataSyncManager

class PayUCardsViewModel(private val repository: PayURepository) : ViewModel() {
    private val mutableCards = MutableLiveData<List<PayUCardResponse>>()
    val cards: LiveData<List<PayUCardResponse>> = mutableCards

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    private val mutableWebStatus = MutableLiveData<WebPaymentStatus>()
    val webStatus: LiveData<WebPaymentStatus> = mutableWebStatus

    private val mutableMethodName = MutableLiveData<String>()
    val methodName : LiveData<String> = mutableMethodName

    /**
     * Resource<Any> lets each stream carry whatever response type its request returns, wrapped as
     * success or failure.
     */
    private val mutableCardUpdate = MutableLiveData<Resource<Any>>()
    val cardUpdate: LiveData<Resource<Any>> = mutableCardUpdate

    private val mutableDeposit = MutableLiveData<Resource<Any>>()
    val deposit: LiveData<Resource<Any>> = mutableDeposit

    private val mutableOrder = MutableLiveData<Resource<Any>>()
    val order: LiveData<Resource<Any>> = mutableOrder

    private val mutableCardSelection = MutableLiveData<Resource<Any>>()
    val cardSelection: LiveData<Resource<Any>> = mutableCardSelection

    private val mutableDetails = MutableLiveData<Resource<Any>>()
    val details: LiveData<Resource<Any>>  = mutableDetails

    /**
     * Accepts null, which lets a caller clear the stored result.
     */
    fun postCardUpdate(value: Resource<Any>?) {
        mutableCardUpdate.value = value
    }

    /**
     * Sends SetDefaultPayUCardRequest with value and posts its success or failure to cardUpdate;
     * methodName is not changed here.
     */
    fun fetchMethodName(activity: Activity, value: String) {
        DataSyncManager.executeRequest(Any::class.java, activity, SetDefaultPayUCardRequest(value), R.string.faud_updatign_data, object : ResultCallback {
            override fun onSuccess(any: Any) {
                mutableCardUpdate.value = Resource.success(any)
            }

            override fun onFailure(e: Exception) {
                mutableCardUpdate.value = Resource.failure(e)
            }
        })
    }

    fun setMethodName(value: String?) {
        mutableMethodName.value = value
    }

    fun postCardSelection(value: Resource<Any>?) {
        mutableCardSelection.value = value
    }

    fun postDetails(value: Resource<Any>) {
        mutableDetails.value = value
    }

    fun postOrder(value: Resource<Any>) {
        mutableOrder.value = value
    }

    fun postDeposit(value: Resource<Any>) {
        mutableDeposit.value = value
    }

    fun postWebStatus(value: WebPaymentStatus) {
        mutableWebStatus.value = value
    }

    /**
     * Registers the card from the PayU SDK by copying its fields into PayUAddCardRequest, with
     * isPreferred and status sent as strings via toString.
     */
    fun submitCardPayment(activity: Activity, value: CardPaymentMethod) {
        DataSyncManager.executeRequest(PayUCardsResponse::class.java, activity, PayUAddCardRequest(value.cardExpirationMonth,
            value.cardExpirationYear, value.cardNumberMasked, value.isPreferred.toString(), value.brandImageUrl, value.status.toString(), value.value), R.string.faud_updatign_data, object : ResultCallback {
            override fun onSuccess(any: Any) {
                selectFirstCard(any as PayUCardsResponse)
            }

            override fun onFailure(e: Exception) {
                mutableCardSelection.value = Resource.failure(e)
            }

            // Posts the first provider of the returned list as the selected card, so the response
            // must hold at least one provider.
            private fun selectFirstCard(cards: PayUCardsResponse) {
                mutableCardSelection.value = Resource.success(cards.paymentProviders.get(0))
            }

        })
    }

    /**
     * Sends a request built from card.value and expects a DefaultPaymentMethod back; on success it
     * reloads the cards and publishes the returned method name.
     */
    fun applyDefaultMethod(activity: AppCompatActivity, card: PayUCardResponse) {
        DataSyncManager.executeRequest(DefaultPaymentMethod::class.java, activity, PayURemoveCardRequest(card.value), R.string.faud_updatign_data, object : ResultCallback {
            override fun onSuccess(any: Any) {
                handleDefaultMethod(any as DefaultPaymentMethod)
            }

            override fun onFailure(e: Exception) {
                // Failure is ignored here.
            }

            private fun handleDefaultMethod(value: DefaultPaymentMethod) {
                // The card list is requested again after the change, and that request also drives
                // the loading flag.
                loadCards(activity)
                mutableMethodName.value = value.method
            }

        })
    }

    /**
     * Starts a payment for the chosen card by sending its value in PayUInitPaymentRequest; the
     * accepted order or the error goes to order.
     */
    fun submitOrder(activity: Activity, value: PayUCardResponse) {
        DataSyncManager.executeRequest(PayUOrderAcceptedDTO::class.java, activity, PayUInitPaymentRequest(value.value), R.string.faud_updatign_data, object : ResultCallback {
            override fun onSuccess(any: Any) {
                handleOrder(any as PayUOrderAcceptedDTO)
            }

            override fun onFailure(e: Exception) {
                mutableOrder.value = Resource.failure(e)
            }

            private fun handleOrder(value: PayUOrderAcceptedDTO) {
                mutableOrder.value = Resource.success(value)
            }

        })
    }

    /**
     * Fetches an order by id and publishes it as a PayUDepositDTO in deposit, or publishes the
     * failure.
     */
    fun fetchDeposit(activity: Activity, id: String) {
        DataSyncManager.executeRequest(PayUDepositDTO::class.java, activity, PayUGetOrderRequest(id), R.string.faud_updatign_data, object : ResultCallback {
            override fun onSuccess(any: Any) {
                handleDeposit(any as PayUDepositDTO)
            }

            override fun onFailure(e: Exception) {
                mutableDeposit.value = Resource.failure(e)
            }

            private fun handleDeposit(value: PayUDepositDTO) {
                mutableDeposit.value = Resource.success(value)
            }

        })
    }

    /**
     * The loading flag turns true before the request and is reset to false on both success and
     * failure.
     */
    fun loadCards(activity: Activity) {
        mutableLoading.value = true

        DataSyncManager.executeRequest(PayUCardsResponse::class.java, activity, PayUPaymentCardsRequest(), R.string.faud_updatign_data, object : ResultCallback {
            override fun onSuccess(any: Any) {
                handleCards(any as PayUCardsResponse)
            }

            // A failure clears the loading flag but keeps the previous card list and posts no
            // error.
            override fun onFailure(e: Exception) {
                mutableLoading.value = false
            }

            private fun handleCards(cards: PayUCardsResponse) {
                // toList copies the providers into a new List, so the adapter compares against a
                // separate instance.
                mutableCards.value = cards.paymentProviders.toList()
                mutableLoading.value = false
            }

        })
    }

    /**
     * Requests PayU details and posts a PayUDetailsDTO or the failure to details.
     */
    fun loadDetails(activity: Activity) {
        DataSyncManager.executeRequest(PayUDetailsDTO::class.java, activity, PayUDetailsRequest(), R.string.faud_updatign_data, object : ResultCallback {
            override fun onSuccess(any: Any) {
                handleDetails(any as PayUDetailsDTO)
            }

            override fun onFailure(e: Exception) {
                mutableDetails.value = Resource.failure(e)
            }

            private fun handleDetails(value: PayUDetailsDTO) {
                mutableDetails.value = Resource.success(value)
            }

        })
    }

}
