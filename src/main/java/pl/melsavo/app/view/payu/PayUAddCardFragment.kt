package pl.melsavo.app.view.payu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.NewCardBindingBase
import app.web.ContinueUrls
import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails
import com.payu.android.front.sdk.payment_library_core_android.events.PaymentAuthorization
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService
import dialogs.DialogUtils
import pl.melsavo.app.R
import pl.melsavo.app.model.pojo.payment.PayUCardResponse
import pl.melsavo.app.model.pojo.payment.PayUDepositDTO
import pl.melsavo.app.model.pojo.payment.PayUOrderAcceptedDTO
import pl.melsavo.app.view.payu.util.Status
import resource.Resource

/**
 * Adds a PayU card: the card tokenized by the PayU form is registered on the server, then checked
 * with a small payment (PayU details, the order for the card, the bank's web authorization when
 * the order asks for one, the order's deposit). The outcome is shown and the list is shown again.
 */
class PayUAddCardFragment : Fragment() {

    private lateinit var binding: NewCardBindingBase

    private val viewModel: PayUCardsViewModel by activityViewModels { PayuFactory.create() }

    // The card under check and its order; results that arrive without them are old values of
    // the shared view model and are ignored.
    private var checkedCard: PayUCardResponse? = null
    private var orderId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_payu_add_card, container, false)
        binding.addCardButton.setOnClickListener { addCard() }
        viewModel.cardSelection.observe(viewLifecycleOwner) { onCardAdded(it) }
        viewModel.details.observe(viewLifecycleOwner) { onDetails(it) }
        viewModel.order.observe(viewLifecycleOwner) { onOrder(it) }
        viewModel.webStatus.observe(viewLifecycleOwner) { onWebStatus(it) }
        viewModel.deposit.observe(viewLifecycleOwner) { onDeposit(it) }
        return binding.root
    }

    private fun addCard() {
        // Without a tokenized card the form is not complete, and nothing is sent.
        val card = binding.newCardView.cardPaymentMethod
        if (card == null) {
            DialogUtils.showError(activity, getString(R.string.payu_card_invalid))
            return
        }
        viewModel.submitCardPayment(requireActivity(), card)
    }

    private fun onCardAdded(r: Resource<Any>?) {
        if (r == null) return
        viewModel.postCardSelection(null)
        when (r.status) {
            Status.SUCCESS -> {
                checkedCard = r.value as PayUCardResponse
                viewModel.loadDetails(requireActivity())
            }
            Status.FAILED -> DialogUtils.showError(activity, r.error?.message)
            Status.RUNNING -> {}
        }
    }

    private fun onDetails(r: Resource<Any>?) {
        val card = checkedCard ?: return
        when (r?.status) {
            Status.SUCCESS -> viewModel.submitOrder(requireActivity(), card)
            Status.FAILED -> finishCheck(r.error?.message)
            else -> {}
        }
    }

    private fun onOrder(r: Resource<Any>?) {
        if (checkedCard == null || orderId != null) return
        when (r?.status) {
            Status.SUCCESS -> {
                val order = r.value as PayUOrderAcceptedDTO
                orderId = order.orderId
                if (order.redirectUri != null) {
                    WebPaymentService.pay(requireActivity(), AuthorizationDetails.Builder().withLink(order.redirectUri)
                        .withOrderId(order.orderId).withExtOrderId(order.extOrderId).withContinueUrl(ContinueUrls.getContinueUrl())
                        .withAuthorizationType(PaymentAuthorization._3DS).build())
                } else {
                    viewModel.fetchDeposit(requireActivity(), order.orderId)
                }
            }
            Status.FAILED -> finishCheck(r.error?.message)
            else -> {}
        }
    }

    private fun onWebStatus(status: WebPaymentStatus?) {
        val id = orderId ?: return
        if (status == WebPaymentStatus.SUCCESS) {
            viewModel.fetchDeposit(requireActivity(), id)
        } else {
            finishCheck(getString(R.string.payu_card_check_failed))
        }
    }

    private fun onDeposit(r: Resource<Any>?) {
        if (orderId == null) return
        when (r?.status) {
            Status.SUCCESS -> finishCheck(getString(if ((r.value as PayUDepositDTO).status == "COMPLETED")
                R.string.payu_card_check_done else R.string.payu_card_check_failed))
            Status.FAILED -> finishCheck(r.error?.message)
            else -> {}
        }
    }

    /** Tells the user the outcome of the check and returns to the card list. */
    private fun finishCheck(message: String?) {
        checkedCard = null
        orderId = null
        DialogUtils.showMessage(activity, message)
        viewModel.loadCards(requireActivity())
        parentFragmentManager.popBackStack()
    }
}
