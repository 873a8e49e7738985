/*
 * Drives a RecyclerView feed that mixes restaurant lists, recommendation banners, a footer, a
 * progress row and an error row. One mutable list is the adapter's only data: updateItems replaces
 * it and clearItems empties it. getItemViewType maps each item to a numeric code,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder hands the item to the
 * holders that show data. Place holders receive setFavorite as a callback, which edits the shared
 * list and then redraws every row.
 */
package kg.kenguru.feed.ui.feed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.createView
import kg.kenguru.feed.R
import kg.kenguru.feed.exception.FeedException
import kg.kenguru.feed.ui.OnRestaurantClickListener
import kg.kenguru.model.ErrorItem
import kg.kenguru.model.FeedAdapterItem
import kg.kenguru.model.FooterItem
import kg.kenguru.model.HeaderAdapterItem
import kg.kenguru.model.Place
import kg.kenguru.model.PlaceAdapterItem
import kg.kenguru.model.ProgressBarAdapterItem
import kg.kenguru.model.Recommendation
import kg.kenguru.model.RecommendationItem

/**
 * View-type codes are returned by getItemViewType and matched in onCreateViewHolder, so each code
 * must stay distinct.
 */
const val SALE = 10
const val PLACE = 20
const val FOOTER = 30
const val PROGRESSBAR = 40
const val ERROR = 50
const val RECOMMENDATION = 60

/**
 * These sortedBy values pick the sale layout instead of the plain restaurant layout.
 */
const val POPULAR_ATTR = "POPULAR"
const val FREE_DELIVERING = "FREE_DELIVERING"
const val SALES_ATTR = "SALES_AND_NEWS"

class FeedAdapter(
        val listener: OnRestaurantClickListener,
        private val recListener: ((Recommendation) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val list: MutableList<FeedAdapterItem> = mutableListOf()


    /**
     * Replaces the whole list and redraws every row, so callers must pass a non-null list.
     */
    fun updateItems(newItems: List<FeedAdapterItem>?) {
        list.clear()
        list.addAll(newItems!!)
        notifyDataSetChanged()
    }

    fun clearItems() {
        list.clear()
        notifyDataSetChanged()
    }

    private fun getItem(position: Int) = list[position]

    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is ProgressBarAdapterItem -> PROGRESSBAR
            is ErrorItem -> ERROR
            is RecommendationItem -> RECOMMENDATION
            is PlaceAdapterItem -> {
                // For example, sortedBy "POPULAR" gives SALE (10) and the feed_item_sale layout,
                // while any other value gives PLACE (20).
                when (item.sortedBy) {
                    FREE_DELIVERING, POPULAR_ATTR, SALES_ATTR -> SALE
                    else -> PLACE
                }
            }
            is Place -> PLACE
            is HeaderAdapterItem -> throw NotImplementedError()
            is FooterItem -> FOOTER
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SALE -> SaleItemViewHolder(listener, ::setFavorite, viewGroup.createView(R.layout.feed_item_sale))
            PLACE -> PlaceItemViewHolder(listener, ::setFavorite, viewGroup.createView(R.layout.feed_item_restaurant))
            FOOTER -> FooterViewHolder(this, viewGroup.createView(R.layout.feed_item_restaurant_footer))
            PROGRESSBAR -> PostProgressbarViewHolder(viewGroup)
            // The error row's reload button passes the clicked view on to listener.onReloadClick.
            ERROR -> ErrorViewHolder(viewGroup).apply { reload.setOnClickListener { listener.onReloadClick(it) } }
            RECOMMENDATION -> RecommendationViewHolder(recListener, viewGroup.createView(R.layout.feed_banner))
            else -> PlaceItemViewHolder(listener, ::setFavorite, viewGroup.createView(R.layout.feed_item_restaurant))
        }
    }

    private fun getError() = FeedException("FeedAdapter.getError()")

    /**
     * Sets the flag on every Place with a matching id across all PlaceAdapterItems, so a place
     * shown in two sections changes in both.
     */
    private fun setFavorite(favorite: Boolean, placeId: String) {
        for (item in list) {
            if (item is PlaceAdapterItem) {
                item.places.map {
                    if (it.id == placeId) {
                        it.isFavorite = favorite
                    }
                }
            }
        }
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        // Only sale, place and recommendation holders bind data, and each casts the item to the
        // type its view type implied.
        when (vh) {
            is SaleItemViewHolder -> vh.bind(item as PlaceAdapterItem)
            is PlaceItemViewHolder -> vh.bind(item as PlaceAdapterItem)
            is RecommendationViewHolder -> vh.bind(item as RecommendationItem)
        }
    }
}
