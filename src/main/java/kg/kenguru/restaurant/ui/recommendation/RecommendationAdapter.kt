/*
 * Shows recommended stores as cards with images, distance, discount, tags, rating, delivery text
 * and a favourite heart. addItems replaces the whole list, and onBindViewHolder passes each item
 * to ViewHolder.bind, which fills the views and wires the clicks. Card and button clicks send the
 * store id to the adapter's callback, or "0" when the store or id is null. A heart tap starts a
 * main-thread coroutine that saves or deletes the favourite through a use case taken from Koin's
 * root scope. The icon and the Place's isFavorite flag change only when the call returns Success.
 */
package kg.kenguru.restaurant.ui.recommendation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import kg.kenguru.core.formatDiscount
import kg.kenguru.core.formatTags
import kg.kenguru.core.round
import kg.kenguru.core.domain.Success
import kg.kenguru.domain.FavoritePlaceStateUseCase
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Place
import kg.kenguru.model.RecommendationStore

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.CompletableJob

import org.koin.core.KoinComponent

class RecommendationAdapter(private val listener: (String) -> Unit) :
    RecyclerView.Adapter<RecommendationAdapter.ViewHolder>() {

    private val list = mutableListOf<RecommendationStore>()

    class ViewHolder(val listener: (String) -> Unit, view: View) : RecyclerView.ViewHolder(view),
        KoinComponent, CoroutineScope {
        // With a SupervisorJob, one failed child coroutine does not cancel later launches from
        // this holder.
        private val job: CompletableJob = SupervisorJob()
        // Runs on the Main dispatcher, so results from the suspend calls can update views
        // directly.
        override val coroutineContext: CoroutineContext
            get() = job + Dispatchers.Main


        private val image: SimpleDraweeView = itemView.findViewById(R.id.image)
        private val activation: View = itemView.findViewById(R.id.activation)
        private val closedMessage: TextView = itemView.findViewById(R.id.closed_message)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val distance: TextView = itemView.findViewById(R.id.distance)
        private val discount: TextView = itemView.findViewById(R.id.discount)
        private val tags: TextView = itemView.findViewById(R.id.tags)
        private val rating: TextView = itemView.findViewById(R.id.rating)
        private val delivery: TextView = itemView.findViewById(R.id.delivery)
        private val logo: SimpleDraweeView = itemView.findViewById(R.id.logo)
        internal val favorite: ImageView = itemView.findViewById(R.id.favourite)
        private val descTV: TextView = itemView.findViewById(R.id.descTV)
        private val showBtn: TextView = itemView.findViewById(R.id.show_all_btn)

        private val rootScope = getKoin().rootScope

        // Resolved on the first heart tap, not when the holder is created.
        internal val favoriteStateUseCase: FavoritePlaceStateUseCase by lazy { rootScope.get() }
        // Blocks overlapping requests. It is set on a tap and cleared once either use case call
        // returns, whatever the result.
        internal var favoriteRequestState: Boolean = false

        fun bind(store: RecommendationStore) {
            val place = store.store
            // The card and its show-all button send the same id.
            itemView.setOnClickListener { listener.invoke(place?.id ?: "0") }
            showBtn.setOnClickListener { listener.invoke(place?.id ?: "0") }
            descTV.text = store.description
            image.setImageURI(place?.imageUrl)
            logo.setImageURI(place?.logoUrl)
            name.text = place?.name

            // Metres to kilometres, rounded to two decimals
            distance.text = "~${Math.round(100 * ((place?.distance ?: 0) / 1000.0)) / 100.0} км"

            // Hidden first so a recycled row does not keep a badge from an earlier store. The
            // badge shows only for a non-empty title, but its text comes from amount.
            discount.visibility = View.GONE
            place?.discount?.let { discountModel ->
                if (discountModel.title.isNotEmpty()) {
                    discount.text = discount.formatDiscount(discountModel.amount)
                    discount.visibility = View.VISIBLE
                }
            }

            // The activation overlay is shown when the place is inactive or null.
            activation.visibility = if (place?.active ?: false) View.GONE else View.VISIBLE

            closedMessage.text = place?.closed_message

            rating.text = place?.rating?.round(2).toString()

            // Example: tags named Pizza and Sushi give the string "[Pizza, Sushi]", which is
            // passed to formatTags.
            val names = mutableListOf<String>()
            place?.tags?.map {
                names.add(it.name)
            }

            tags.text = names.toString().formatTags()

            // Same reset-then-show pattern as the discount badge, used for non-empty delivery
            // text.
            delivery.visibility = View.GONE
            place?.delivery?.let {
                if (it.isNotEmpty()) {
                    delivery.visibility = View.VISIBLE
                    delivery.text = it
                }
            }

            // Null isFavorite counts as not a favourite.
            val resource: Int = if (place?.isFavorite == true)
                R.drawable.ic_heart_active
            else R.drawable.ic_heart_inactive

            favorite.setImageResource(resource)

            // A tap does nothing when the store is null.
            favorite.setOnClickListener { place?.let { onFavoriteClick(it) } }

        }

        private fun onFavoriteClick(item: Place) {
            // A tap while a request is still running is ignored.
            if (favoriteRequestState)
                return
            else
                favoriteRequestState = true

            launch {
                // true deletes the favourite, while false or null saves it. A failed result leaves
                // the icon and the flag unchanged.
                if (item.isFavorite == true) {
                    val result =
                        favoriteStateUseCase.deleteFavorite(item.id ?: "0")
                    if (result is Success) {
                        favorite.setImageResource(R.drawable.ic_heart_inactive)
                        item.isFavorite = false
                    }
                    favoriteRequestState = false
                } else {
                    val result =
                        favoriteStateUseCase.saveFavorite(item.id ?: "0")
                    if (result is Success) {
                        item.isFavorite = true
                        favorite.setImageResource(R.drawable.ic_heart_active)
                    }
                    favoriteRequestState = false
                }
            }
        }


    }

    /**
     * Rows are inflated without attaching, because RecyclerView attaches them.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            listener,
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_recommendation_item, viewGroup, false)
        )
    }

    override fun onBindViewHolder(vh: ViewHolder, pos: Int) {
        vh.bind(list[pos])
    }

    /**
     * Returns the adapter's own list behind a read-only type, so it reflects later addItems calls.
     */
    fun getList(): List<RecommendationStore> = list

    /**
     * Replaces the current items rather than appending to them, then rebinds every row.
     */
    fun addItems(items: List<RecommendationStore>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

}
