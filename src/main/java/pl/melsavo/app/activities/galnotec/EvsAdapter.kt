/*
 * Displays a list of EvsPojo items in a RecyclerView, one row per item, and reports row taps and
 * row attachment to a ClickListener supplied by the host. ListAdapter diffs each submitted list
 * against the previous one with EvsDiffCallback. onCreateViewHolder inflates one row binding per
 * holder, and onBindViewHolder fills that row through EvsViewHolder.bind.
 */
package pl.melsavo.app.activities.galnotec

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemGalnotecSocketBinding
import pl.melsavo.app.model.pojo.galnotec.EvsPojo

class EvsAdapter(private val clickListener: ClickListener) : ListAdapter<EvsPojo, RecyclerView.ViewHolder>(EvsDiffCallback) {

    interface ClickListener {
        fun onItemClick(view: View, item: EvsPojo)
        fun onListAttached()
    }

    /**
     * This runs for every holder that enters the window, so onListAttached fires once per attached
     * row, and again whenever a row is attached anew, not once per list.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        clickListener.onListAttached()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EvsViewHolder {
        val from = LayoutInflater.from(parent.context)
        val binding = ItemGalnotecSocketBinding.inflate(from, parent, false)
        return EvsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The cast holds because onCreateViewHolder only ever creates EvsViewHolder, whatever the
        // viewType.
        val evsViewHolder = holder as EvsViewHolder
        evsViewHolder.bind(clickListener, item)
    }

    class EvsViewHolder(private val binding: ItemGalnotecSocketBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(clickListener: EvsAdapter.ClickListener, item: EvsPojo) {
            // The power line shows the item's toString output, so its format is whatever
            // EvsPojo.toString produces.
            binding.socketPower.text = item.toString()
            binding.socketTitle.text = item.connectorDesctiption
            // The listener is replaced on every bind, so a recycled row reports the item it
            // currently shows.
            binding.socketContainer.setOnClickListener { view -> clickListener.onItemClick(view, item) }
            binding.executePendingBindings()
        }
    }

    companion object EvsDiffCallback : DiffUtil.ItemCallback<EvsPojo>() {

        /**
         * Rows match by id, so an item that keeps its id but changes other fields is rebound in
         * place rather than removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: EvsPojo, newItem: EvsPojo): Boolean {
            return isIdSame(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: EvsPojo, newItem: EvsPojo): Boolean {
            return isContentSame(oldItem, newItem)
        }

        private fun isContentSame(oldItem: EvsPojo, newItem: EvsPojo): Boolean {
            return oldItem == newItem
        }

        private fun isIdSame(oldItem: EvsPojo, newItem: EvsPojo): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
