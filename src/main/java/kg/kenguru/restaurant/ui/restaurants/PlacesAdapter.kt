/*
 * Shows a paged list of places as rows with images, name, distance, discount, tags, rating,
 * delivery and a favorite heart. The adapter inflates each row and passes its Place to
 * ViewHolder.bind, which fills the views and sends the place id to the listener on a row tap.
 * Tapping the heart launches a save or delete through the injected use case on the main thread. A
 * per-holder flag blocks further heart taps until that request returns, and the icon and the
 * item's isFavorite change only on Success.
 */
package kg.kenguru.restaurant.ui.restaurants

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.core.formatDiscount
import kg.kenguru.core.formatTags
import kg.kenguru.core.round
import kg.kenguru.domain.FavoritePlaceStateUseCase
import kg.kenguru.core.domain.Success
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Place
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import org.koin.core.KoinComponent
import org.koin.core.inject

class PlacesAdapter(
    private val listener: (String) -> Unit
) : PagedListAdapter<Place, PlacesAdapter.ViewHolder>(PlacesDiffCallback()) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            listener,
            LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_restaurant_item, viewGroup, false)
        )

    override fun onBindViewHolder(vh: ViewHolder, pos: Int) {
        vh.bind(getItem(pos)!!)
    }

    class ViewHolder(
        val listener: (id: String) -> Unit,
        view: View
    ) : RecyclerView.ViewHolder(view), KoinComponent, CoroutineScope {
        /**
         * Parent of every favorite request; as a SupervisorJob, one failed child does not cancel
         * it, so later taps can still launch.
         */
        private val job = SupervisorJob()
        private val image = itemView.findViewById<SimpleDraweeView>(R.id.image)
        private val activation = itemView.findViewById<View>(R.id.activation)
        private val closedMessage = itemView.findViewById<TextView>(R.id.closed_message)
        private val name = itemView.findViewById<TextView>(R.id.name)
        private val distance = itemView.findViewById<TextView>(R.id.distance)
        private val discount = itemView.findViewById<TextView>(R.id.discount)
        private val tags = itemView.findViewById<TextView>(R.id.tags)
        private val rating = itemView.findViewById<TextView>(R.id.rating)
        private val delivery = itemView.findViewById<TextView>(R.id.delivery)
        private val logo = itemView.findViewById<SimpleDraweeView>(R.id.logo)
        val favorite = itemView.findViewById<ImageView>(R.id.favourite)

        // Set while a favorite save/delete request is running, so repeated taps are ignored
        var favoriteRequestState = false
        val favoriteStateUseCase: FavoritePlaceStateUseCase by inject()

        /**
         * Launched requests resume on the main thread, so the heart icon can be set straight after
         * the suspending call.
         */
        override val coroutineContext: CoroutineContext
            get() = job + Dispatchers.Main

        fun bind(item: Place) {
            itemView.setOnClickListener {
                // A place without an id is reported as "0".
                listener(item.id ?: "0")
            }
            image.setImageURI(item.imageUrl)
            logo.setImageURI(item.logoUrl)
            name.text = item.name
            // Divides by 1000 and keeps two decimals, e.g. 1234 gives 1.234, then rint(123.4) is
            // 123, so "~1.23 км"; a null distance gives "~0.0 км".
            distance.text = "~"+Math.rint((item.distance?.toDouble() ?: 0.0) / 1000 * 100) / 100 + " км"
            // Hidden first because a recycled holder may still show the previous place's discount;
            // it reappears only when a title exists.
            discount.visibility = View.GONE
            item.discount?.let {
                if (it.title.isNotEmpty()) {
                    discount.text = discount.formatDiscount(it.amount)
                    discount.visibility = View.VISIBLE
                }
            }
            // The activation view is shown for any place whose active flag is not true, including
            // null.
            activation.visibility = if (item.active == true) View.GONE else View.VISIBLE
            closedMessage.text = item.closed_message
            rating.text = item.rating?.round(2).toString()

            val tagList: ArrayList<String?> = arrayListOf()
            item.tags?.forEach {
                tagList.add(it.name)
            }
            // The list's toString gives a bracketed, comma-separated string, e.g. "[Pizza,
            // Sushi]", before formatTags; null names appear as "null".
            val allTags = tagList.toString()
            tags.text = allTags.formatTags()
            val deliveryText = item.delivery
            // Reset for the same recycling reason as the discount, so blank delivery text leaves
            // the view hidden.
            delivery.visibility = View.GONE
            if (!deliveryText.isNullOrEmpty()) {
                delivery.visibility = View.VISIBLE
                delivery.text = deliveryText
            }
            favorite.setImageResource(if (item.isFavorite == true) R.drawable.ic_heart_active else R.drawable.ic_heart_inactive)
            favorite.setOnClickListener {
                onFavoriteClick(item)
            }
        }

        /**
         * Calls run on the main thread, so the flag check and set cannot interleave with another
         * tap. Both branches clear the flag after the use case returns, whatever the result. On
         * Success the Place itself is updated, so a later bind of the same item shows the new
         * heart.
         */
        fun onFavoriteClick(item: Place) {
            if (favoriteRequestState) {
                return
            }
            favoriteRequestState = true
            launch {
                // A null isFavorite counts as not favorite, so the tap saves.
                if (item.isFavorite != true) {
                    val result = favoriteStateUseCase.saveFavorite(item.id ?: "0")
                    if (result is Success) {
                        item.isFavorite = true
                        favorite.setImageResource(R.drawable.ic_heart_active)
                    }
                    favoriteRequestState = false
                } else {
                    val result = favoriteStateUseCase.deleteFavorite(item.id ?: "0")
                    if (result is Success) {
                        favorite.setImageResource(R.drawable.ic_heart_inactive)
                        item.isFavorite = false
                    }
                    favoriteRequestState = false
                }
            }
        }
    }
}
