/*
 * Shows one titled feed section as a header row, a run of place rows and an optional "show all"
 * footer, all held in this adapter's own list rather than the ListAdapter's submitted list.
 * addItems rebuilds that list and redraws everything. getItemViewType and onCreateViewHolder map
 * each row's type to one of three holders, and onBindViewHolder fills them. Place rows open the
 * place on tap and switch its favorite state through an injected use case on the main dispatcher,
 * reporting each successful change through favoriteCb.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.core.createView
import kg.kenguru.core.formatDiscount
import kg.kenguru.core.formatTags
import kg.kenguru.core.round
import kg.kenguru.core.domain.Success
import kg.kenguru.domain.FavoritePlaceStateUseCase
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
import kg.kenguru.model.RecommendationItem
import kg.kenguru.model.SearchTag
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class RestaurantItemAdapter(
    private val listener: OnRestaurantClickListener,
    val favoriteCb: ((Boolean, placeId: String) -> Unit)?,
) : ListAdapter<Place, RViewHolder>(
    object : DiffUtil.ItemCallback<Place>() {
        override fun areItemsTheSame(oldItem: Place, newItem: Place): Boolean {
            return oldItem.id == newItem.id
        }
        override fun areContentsTheSame(oldItem: Place, newItem: Place): Boolean {
            return oldItem == newItem
        }
    },
) {

    // Backs getItemCount and onBindViewHolder; position 0 is always the header after addItems.
    private val list = mutableListOf<FeedAdapterItem>()
    // Kept so footer holders can build the SearchTag passed to onShowAllClick.
    private var title = ""
    private var key = ""

    val HEADER = 0
    val ITEM = 20
    val FOOTER = 30

    // Replaces the whole section on each call. count is the total number of places and is checked
    // apart from newAdapterItems, so five items with a count of 3 get no footer. A null
    // newAdapterItems throws after the list has already been cleared.
    fun addItems(newAdapterItems: List<FeedAdapterItem>?, title: String, key: String, count: Int) {

        list.clear()
        this.title = title
        this.key = key
        list.add(HeaderAdapterItem(title = title))
        list.addAll(newAdapterItems!!)

        // the "show all" footer is only shown for more than three places
        if (count > 3) {
            list.add(FooterItem())
        }

        notifyDataSetChanged()
    }

    // Rows are told apart by their item class, so only header, place and footer items give a view
    // type.
    override fun getItemViewType(position: Int): Int = when (val item = list[position]) {
        is HeaderAdapterItem -> HEADER
        is Place -> ITEM
        is FooterItem -> FOOTER
        is ProgressBarAdapterItem -> TODO()
        is PlaceAdapterItem -> TODO()
        is ErrorItem -> TODO()
        is RecommendationItem -> TODO()
    }

    override fun getItemId(position: Int) = super.getItemId(position)

    // Any type other than HEADER or FOOTER gets a restaurant holder. The footer holder copies
    // title and key as they are when the holder is created.
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RViewHolder = when (viewType) {
        HEADER -> HeaderViewHolder(viewGroup.createView(R.layout.item_header))
        FOOTER -> FooterViewHolder(title = title, key = key, listener, viewGroup.createView(R.layout.feed_item_restaurant_footer))
        else -> RestaurantViewHolder(listener, favoriteCb,viewGroup.createView(R.layout.feed_item_restaurant_item))
    }

    override fun getItemCount() = list.size

    // The cast follows the holder's class, so a row whose item does not match its holder throws
    // ClassCastException.
    override fun onBindViewHolder(vh: RViewHolder, position: Int) {
        val item = list[position]
        when (vh) {
            is HeaderViewHolder -> vh.title.text = (item as HeaderAdapterItem).title
            is RestaurantViewHolder -> vh.bind(item as Place)
            is FooterViewHolder -> vh.showAllClick()
        }
    }

    class FooterViewHolder(private val title: String, private val key: String, private val listener: OnRestaurantClickListener, view: View) : RViewHolder(view) {

        private val showAllBtn: Button = itemView.findViewById(R.id.show_all_btn)

        /**
         * Sets a new click listener on each bind, so a rebound footer replaces its earlier
         * listener instead of adding a second one.
         */
        fun showAllClick() {
            showAllBtn.setOnClickListener {
                listener.onShowAllClick(SearchTag(
                    name = title,
                    key = key
                ))
            }
        }
    }
    class HeaderViewHolder(view: View) : RViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.title)
    }

    class RestaurantViewHolder(
        private val listener: OnRestaurantClickListener,
        val favoriteCb: ((Boolean, placeId: String) -> Unit)?, view: View) : RViewHolder(view),
        KoinComponent, CoroutineScope {

        /**
         * Per-holder guard read and written on the main thread, since the coroutine runs on
         * Dispatchers.Main.
         */
        var favoriteRequestState = false
        /**
         * A SupervisorJob keeps one failed favorite request from cancelling the others that this
         * holder launches.
         */
        private val job: CompletableJob = SupervisorJob()
        override val coroutineContext: CoroutineContext
            get() = job + Dispatchers.Main

        private val image: SimpleDraweeView = itemView.findViewById(R.id.image)
        private val activation: View = itemView.findViewById(R.id.activation)
        private val closedMessage: TextView = itemView.findViewById(R.id.closed_message)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val distance: TextView = itemView.findViewById(R.id.distance)
        private val discount: TextView = itemView.findViewById(R.id.discount)
        private val rating: TextView = itemView.findViewById(R.id.rating)
        private val delivery: TextView = itemView.findViewById(R.id.delivery)
        private val tags: TextView = itemView.findViewById(R.id.tags)
        private val logo: SimpleDraweeView = itemView.findViewById(R.id.logo)
        private val favorite: ImageView = itemView.findViewById(R.id.favourite)

        internal val favoriteStateUseCase: FavoritePlaceStateUseCase by inject()

        fun bind(place: Place) {

            itemView.setOnClickListener { listener.onItemClick(place) }

            image.setImageURI(place.imageUrl)
            logo.setImageURI(place.logoUrl)
            name.text = place.name
            // distance comes in meters and is shown in kilometers with two decimals
            distance.text = "~${kotlin.math.round((place.distance?.toDouble() ?: 0.0) / 1000 * 100) / 100} км"
            // Hidden first so a reused row does not keep an earlier place's discount; it shows
            // again only when the discount title is non-empty.
            this.discount.visibility = View.GONE
            place.discount?.let { discount ->
                if (discount.title.isNotEmpty()) {
                    this.discount.text = this.discount.formatDiscount(discount.amount)
                    this.discount.visibility = View.VISIBLE
                }
            }

            // The overlay shows when active is false or null.
            activation.isVisible = place.active != true

            closedMessage.text = place.closed_message

            // A null rating gives the text "null", because toString is called on the null result.
            rating.text = place.rating?.round(2).toString()

            // Hidden when delivery is null or blank. The text below falls back to "~0 мин" only
            // for null or empty, so a blank value is hidden but keeps its text.
            delivery.isGone = place.delivery?.trim()?.isEmpty() ?: true
            delivery.text = if (place.delivery.isNullOrEmpty())
                "~0 мин"
            else
                place.delivery

            val tagsStr = ArrayList<String?>()
            place.tags?.let { list ->
                for (item in list) {
                    tagsStr.add(item.name)
                }
            }

            // The list's string form, such as "[Sushi, Pizza]", is handed to formatTags; null
            // names appear as "null".
            tags.text = tagsStr.toString().formatTags()

            favorite.setImageResource(
                if (true == place.isFavorite) R.drawable.ic_heart_active else R.drawable.ic_heart_inactive
            )
            // Captures this bound place, so its isFavorite value at bind time decides between save
            // and delete.
            favorite.setOnClickListener { onFavoriteClick(place) }

        }

        fun onFavoriteClick(place: Place) {

            // ignore clicks while a previous favorite request is still running
            if (favoriteRequestState) return

            favoriteRequestState = true

            // A null id is sent as "0". favoriteCb fires only on a Success result, and the guard
            // is cleared once the chosen request returns, whether or not it succeeded.
            launch {
                if (place.isFavorite != true) {
                    if (favoriteStateUseCase.saveFavorite(place.id ?: "0") is Success) {
                        favoriteCb?.invoke(true, place.id ?: "0")
                    }
                } else {
                    if (favoriteStateUseCase.deleteFavorite(place.id ?: "0") is Success) {
                        favoriteCb?.invoke(false, place.id ?: "0")
                    }
                }
                favoriteRequestState = false
            }

        }
    }

    private fun getError() = FeedException("FeedAdapter.getError()")
}
