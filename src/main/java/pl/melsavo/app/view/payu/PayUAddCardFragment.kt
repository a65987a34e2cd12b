package pl.melsavo.app.view.payu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.NewCardBindingBase
import dialogs.DialogUtils
import pl.melsavo.app.R
import pl.melsavo.app.view.payu.util.Status
import resource.Resource

/**
 * Adds a PayU card: the card tokenized by the PayU form is registered on the server, then the list
 * is shown again.
 */
class PayUAddCardFragment : Fragment() {

    private lateinit var binding: NewCardBindingBase

    private val viewModel: PayUCardsViewModel by activityViewModels { PayuFactory.create() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_payu_add_card, container, false)
        binding.addCardButton.setOnClickListener { addCard() }
        viewModel.cardSelection.observe(viewLifecycleOwner) { onCardAdded(it) }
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
                viewModel.loadCards(requireActivity())
                parentFragmentManager.popBackStack()
            }
            Status.FAILED -> DialogUtils.showError(activity, r.error?.message)
            Status.RUNNING -> {}
        }
    }
}
