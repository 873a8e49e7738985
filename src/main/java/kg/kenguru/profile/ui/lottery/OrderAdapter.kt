/*
 * Shows lottery entries as rows with order date, order time and ticket number, and passes a tapped
 * row's entry to the callback given at construction. The backing list is replaced as a whole on
 * each update, and the whole view is then redrawn.
 */
package kg.kenguru.profile.ui.lottery

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.core.createView
import kg.kenguru.model.Lottery
import kg.kenguru.profile.R

class OrderAdapter(private val listener: (Lottery) -> Unit) : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    private val list = ArrayList<Lottery>()

    /**
     * Clears and refills instead of appending, so an empty input leaves no rows.
     */
    fun addItems(items: List<Lottery>) {
        list.clear()
        list.addAll(items)
        // Without a diff, every visible row is rebound.
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): Lottery {
        return list[position]
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(viewGroup.createView(R.layout.order_item))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
        val item = getItem(position)
        vh.bind(item)
        // The listener is set again on each bind, so a recycled row reports the entry it now
        // shows.
        vh.itemView.setOnClickListener {
            listener(item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val timeText: TextView = view.findViewById(R.id.time_text)
        private val titleText: TextView = view.findViewById(R.id.title_text)

        fun bind(item: Lottery) {
            // Date and time are joined with one space between them.
            timeText.text = "${item.order_date} ${item.order_time}"
            titleText.text = "№${item.ticket_number}"
        }
    }
}
