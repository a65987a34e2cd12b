/*
 * Shows the user's PayU cards, queries a card's method name on tap, toggles cards into a selection
 * on long press, and offers add or delete through the options menu. It shares PayUCardsViewModel
 * with the host activity: loadCards runs on view creation, on swipe refresh and after a successful
 * card update, and LiveData for loading, cards, card updates and method name drive the UI. The
 * methodName and cardUpdate handlers post null back after acting, so a value already handled is
 * not acted on again when the view re-observes. Whether selectedCards is empty decides which of
 * the add or delete menu items is visible.
 */
package pl.melsavo.app.view.payu

import app.actions.DefaultPaymentHelper
import dialogs.DialogUtils
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.binding.TicketListBindingBase
import app.dialogs.AlertDialogs
import fragments.FragmentNavigation
import fragments.FragmentState
import pl.melsavo.app.R
import pl.melsavo.app.model.pojo.payment.PayUCardResponse
import pl.melsavo.app.utils.Constants
import pl.melsavo.app.view.payu.util.Status
import resource.Resource
import androidx.core.content.ContextCompat

class PayUCardListFragment : Fragment() {

    private lateinit var binding: TicketListBindingBase
    private lateinit var appCompatActivity: AppCompatActivity

    /**
     * Cards picked by long press; while non-empty, taps do not fetch a method name and the delete
     * item replaces the add item.
     */
    private val selectedCards: MutableList<PayUCardResponse> = mutableListOf()
    private var menu: Menu? = null
    /**
     * Last tapped card, read on a SUCCESS card update to store its id as the default card.
     */
    private var selectedCard: PayUCardResponse? = null
    private fun refreshMenu() {
        updateMenuVisibility()
    }

    private fun getAppCompatActivity(): AppCompatActivity = appCompatActivity

    private fun getSelectedCards(): MutableList<PayUCardResponse> = selectedCards

    private val viewModel: PayUCardsViewModel by activityViewModels { createViewModelFactory() }


    private fun setSelectedCard(card: PayUCardResponse) {
        this.selectedCard = card
    }

    private fun updateMenuVisibility() {
        val m = this.menu
        // The menu is null until onCreateOptionsMenu runs, and cards can arrive before that, so
        // the update is skipped then.
        if (!FragmentState.isActive(this, this) || m == null) return
        // The kept menu lacks these items while another screen's menu is shown (back from adding a card).
        if (selectedCards.isEmpty()) {
            m.findItem(R.id.addCard)?.isVisible = true
            m.findItem(R.id.action_delete_element)?.isVisible = false
        } else {
            m.findItem(R.id.addCard)?.isVisible = false
            m.findItem(R.id.action_delete_element)?.isVisible = true
        }
    }

    private fun deleteSelectedCards() {
        selectedCards.forEach { c ->
            viewModel.applyDefaultMethod(appCompatActivity, c)
        }
        // Cleared right after the calls are issued, so the menu returns to add mode without
        // waiting for a reload.
        selectedCards.clear()
        updateMenuVisibility()
    }

    private fun createCardListener(): PayUCardsAdapter.PayUCardClickListener =
        object : PayUCardsAdapter.PayUCardClickListener {
            override fun onCardClick(v: View, payUCardResponse: PayUCardResponse) {
                setSelectedCard(payUCardResponse)
                // The tapped card is always remembered, but the fetch runs only outside selection
                // mode and only for clickable views; selected cards are made non-clickable below.
                if (v.isClickable && getSelectedCards().isEmpty()) {
                    viewModel.fetchMethodName(getAppCompatActivity(), payUCardResponse.id)
                }
            }

            override fun onCardLongClick(v: View, payUCardResponse: PayUCardResponse) {
                if (getSelectedCards().contains(payUCardResponse)) {
                    v.isClickable = true
                    val default = payUCardResponse.defaultCard
                    // Unselecting restores the normal background; the default style is used only
                    // when defaultCard parses as true (case-insensitive "true") and the app
                    // default method is PAYU_CARD, e.g. "TRUE" with default MELSAVO gives the
                    // plain shape.
                    val defaultLayout = if (default != null && default.toBoolean() && Constants.defaultPaymentMethod == "PAYU_CARD") {
                                        R.drawable.shape_card_payu_default
                                    } else  {
                                        R.drawable.shape_card_payu
                                    }
                    v.background = ContextCompat.getDrawable(v.context, defaultLayout)
                    getSelectedCards().remove(payUCardResponse)
                } else {
                    // Non-clickable marks the card as selected for onCardClick, which then ignores
                    // taps on it.
                    v.isClickable = false
                    v.background = ContextCompat.getDrawable(getAppCompatActivity(), R.drawable.shape_card_payu_selected)
                    getSelectedCards().add(payUCardResponse)
                }
                refreshMenu()
            }
        }

    private fun openAddCard() {
        FragmentNavigation.pushFragment(
            activity as AppCompatActivity,
            PayUAddCardFragment(),
            R.id.container
        )
    }

    private fun setUpObservers() {
        viewModel.loading.observe(viewLifecycleOwner) {  applyRefreshing(it) }
        // A swipe only starts loadCards; the spinner stops when the view model's loading value
        // changes.
        binding.swipeRefresh.setOnRefreshListener(this::refreshCards)
    }

    private fun applyRefreshing(refreshing: Boolean?) {
        // A null loading value leaves the spinner as it is.
        if (refreshing != null) {
            binding.swipeRefresh.isRefreshing = refreshing
        }
    }

    private fun refreshCards() {
        viewModel.loadCards(appCompatActivity)
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return PayuFactory.create()
    }

    private fun observeCardUpdate() {
        viewModel.cardUpdate.observe(viewLifecycleOwner) { handleCardStatus(it) }
    }

    private fun handleCardStatus(r: Resource<Any>?) {
        // The null posted at the end of this method comes back through the observer and is ignored
        // here.
        if (r == null || !FragmentState.isActive(this, this)) return
        when (r.status) {
            Status.RUNNING -> {}
            Status.SUCCESS -> {
                val sc = selectedCard
                // With no tapped card a SUCCESS saves and shows nothing, but the status is still
                // reset below.
                if (sc != null) {
                    DefaultPaymentHelper.saveCardPaymentType(activity, "PAYU_CARD", sc.id.toLong())
                    DialogUtils.showMessage(activity, R.string.pclf_setting_active_payment_cards_done)
                    viewModel.loadCards((appCompatActivity))
                }
            }
            Status.FAILED -> DialogUtils.showError(activity, r.error?.message)
        }
        // Reset after every non-null status, RUNNING included.
        viewModel.postCardUpdate(null)
    }

    private fun observeMessages() {
        viewModel.methodName.observe(viewLifecycleOwner) { handleMessage(it) }
    }

    private fun handleMessage(message: String?) {
        if (message == null) return
        // The server reports MELSAVO while the local default is something else, so the local
        // default is switched and the user is told.
        if (Constants.defaultPaymentMethod != "MELSAVO" && "MELSAVO" == message) {
            DefaultPaymentHelper.saveDefaultPaymentType(appCompatActivity, "MELSAVO")
            showInactiveDialog()
        }
        // Reset after every non-null message, whether or not it switched the default.
        viewModel.setMethodName(null)
    }

    private fun observeCards() {
        viewModel.cards.observe(viewLifecycleOwner) { onCardsLoaded(it) }
    }

    private fun onCardsLoaded(cards: List<PayUCardResponse>?) {
        // The list itself is not used here; any new list ends the selection, so selection and menu
        // are reset.
        selectedCards.clear()
        updateMenuVisibility()
    }

    private fun confirmDelete() {
        AlertDialogs.showOptionalResDialog(
            context, true, R.string.npca_attention_2, R.string.pclf_delete_card_question,
            R.string.button_ok, R.string.button_cancel, this::onDeleteConfirmed, this::onDeleteCancelled
        )
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        deleteSelectedCards()
    }

    private fun onDeleteCancelled(dialog: DialogInterface, which: Int) {
    }

    private fun showInactiveDialog() {
        AlertDialogs.showOptionalResDialog(
            context, true, R.string.npca_attention_2, R.string.payu_inactive_dialog_2,
            R.string.button_ok, null, this::onInactiveDialogOk, this::onInactiveDialogCancel
        )
    }

    private fun onInactiveDialogOk(dialog: DialogInterface, which: Int) {
    }

    private fun onInactiveDialogCancel(dialog: DialogInterface, which: Int) {
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_payu, menu)
        this.menu = menu
        // Delete starts hidden; updateMenuVisibility switches the items once cards are selected.
        menu.findItem(R.id.action_delete_element).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_payu_card_list, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this

        // The host must be an AppCompatActivity with a support action bar already set, otherwise
        // the cast or the !! throws.
        appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        appCompatActivity.supportActionBar!!.setDisplayShowHomeEnabled(true)

        binding.ticketList.adapter = PayUCardsAdapter(createCardListener())

        // Loading starts before the observers are attached; LiveData hands the latest value to a
        // new observer, so a result that arrives first is still delivered.
        viewModel.loadCards(appCompatActivity)
        observeMessages()
        observeCardUpdate()
        observeCards()

        setUpObservers()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.addCard -> openAddCard()
            R.id.action_delete_element -> confirmDelete()
            // The toolbar's home arrow behaves like the back button.
            android.R.id.home -> activity?.onBackPressedDispatcher?.onBackPressed()
        }

        // The superclass result is returned even when an item was handled here.
        return super.onOptionsItemSelected(item)
    }
}
