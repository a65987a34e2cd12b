/*
 * Shows PayU card responses in a RecyclerView. The ListAdapter diffs each submitted list with the
 * shared DIFF_CALLBACK, and onBindViewHolder hands each item to PayUCardViewHolder. The holder
 * passes the card and listener into the data-binding layout and sends taps and long presses on its
 * card container back to the PayUCardClickListener given to the adapter.
 */
package pl.melsavo.app.view.payu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemCardBinding
import pl.melsavo.app.model.pojo.payment.PayUCardResponse

class PayUCardsAdapter(private val clickListener: PayUCardClickListener) : ListAdapter<PayUCardResponse, RecyclerView.ViewHolder>(PayUCardsAdapter.DIFF_CALLBACK){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayUCardViewHolder {
        return PayUCardViewHolder(ItemCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * The cast holds because onCreateViewHolder creates a PayUCardViewHolder for every viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PayUCardViewHolder).bind(clickListener, getItem(position))
    }

    class PayUCardViewHolder(private val binding: ItemCardBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(clickListener: PayUCardsAdapter.PayUCardClickListener, item: PayUCardResponse) {
            binding.setCardResponse(item)
            binding.setListener(clickListener)

            binding.cardContainer.setOnClickListener { v ->
                clickListener.onCardClick(v, item) }
            binding.cardContainer.setOnLongClickListener { v ->
                clickListener.onCardLongClick(v, item)
                // Returning true marks the long press as consumed, so the container's ordinary
                // click does not also fire.
                true
            }

            // Applies the bound variables at once, so a recycled row does not briefly show the
            // previous card.
            binding.executePendingBindings()
        }

    }

    interface PayUCardClickListener {
        fun onCardClick(view: View, card: PayUCardResponse)
        fun onCardLongClick(view: View, card: PayUCardResponse)
    }

    class PayUCardDiffCallback : DiffUtil.ItemCallback<PayUCardResponse>(){
        override fun areItemsTheSame(oldItem: PayUCardResponse, newItem: PayUCardResponse): Boolean {
            // Rows are matched by id; a matched row is rebound only when equals reports changed
            // contents.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: PayUCardResponse, newItem: PayUCardResponse): Boolean {
            return oldItem == newItem
        }
    }

    companion object {
        val DIFF_CALLBACK = PayUCardDiffCallback()
    }
}
