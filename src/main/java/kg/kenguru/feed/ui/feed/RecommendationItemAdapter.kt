/*
 * Shows a list of recommendation banners. addItems replaces the held list, and each position binds
 * one Recommendation to a holder that loads its image and reports taps through the optional
 * listener.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.core.createView
import kg.kenguru.feed.R
import kg.kenguru.model.Recommendation

internal class RecommendationItemAdapter(private val listener: ((Recommendation) -> Unit)? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val list = mutableListOf<Recommendation>()

    /**
     * Clearing before adding makes each call replace the previous contents, not append to them,
     * and notifyDataSetChanged redraws every row.
     */
    fun addItems(newAdapterItems: List<Recommendation>) {
        list.clear()
        list.addAll(newAdapterItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(listener, viewGroup.createView(R.layout.feed_banner_item))
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val recommendation = list[position]
        (vh as? ViewHolder)?.bind(recommendation)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(private val listener: ((Recommendation) -> Unit)? = null, view: View) :
        RecyclerView.ViewHolder(view) {
        private val image: SimpleDraweeView = itemView.findViewById(R.id.image)

        fun bind(item: Recommendation) {
            // The click listener is set on every bind so that a recycled row reports the item it
            // now shows; with a null listener, taps do nothing.
            itemView.setOnClickListener {
                listener?.invoke(item)
            }
            image.setImageURI(item.image)
        }
    }
}
