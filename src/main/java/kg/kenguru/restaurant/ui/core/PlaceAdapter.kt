/*
 * Builds the scrolling list of a place screen from a mixed list of MenuAdapterItem: each item's
 * class picks a view type, the view type picks which nested holder is inflated, and binding casts
 * the item back to that class. Dish rows show price, discount, cart count and image, open
 * AddDishDialog on tap, and toggle the favorite state through an injected use case on the main
 * thread. Place info, discount and category rows forward taps to the lambdas given to the adapter,
 * the last two through nested horizontal lists. Callers replace the whole content with addItems.
 */
package kg.kenguru.restaurant.ui.core

import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

import kg.kenguru.core.createView
import kg.kenguru.core.formatTags
import kg.kenguru.core.round
import kg.kenguru.core.toHtml
import kg.kenguru.core.domain.Success
import kg.kenguru.domain.FavoriteDishStateUseCase
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.CategoryItem
import kg.kenguru.model.DiscountItem
import kg.kenguru.model.Dish
import kg.kenguru.model.Header
import kg.kenguru.model.MenuAdapterItem
import kg.kenguru.model.MenuCategory
import kg.kenguru.model.Place
import kg.kenguru.model.PlaceInfo
import kg.kenguru.model.ProgressBarItem
import kg.kenguru.restaurant.dialog.AddDishDialog
import kg.kenguru.restaurant.ui.ProgressbarViewHolder
import kg.kenguru.restaurant.ui.categoriesRV.CategoryRVAdapter
import kg.kenguru.restaurant.ui.discountRV.DiscountRVAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import org.koin.core.KoinComponent
import org.koin.core.inject


/**
 * Public view-type codes with the same numbers as the private ITEM_ constants below.
 */
const val HEADER = 10
const val ITEM = 20
const val PROGRESSBAR = 30
const val PLACE_INFO = 40
const val DISCOUNT = 50
const val CATEGORY = 60


// View types; anything not matched otherwise is shown as a dish
private const val ITEM_HEADER = 10
private const val ITEM_SIMPLE = 20
private const val ITEM_PROGRESSBAR = 30
private const val ITEM_PLACE_INFO = 40
private const val ITEM_DISCOUNTS = 50
private const val ITEM_CATEGORIES = 60

class PlaceAdapter(
    val listener: OnDishClickListener<Dish>,
    val ruleListener: (Place, Boolean) -> Unit,
    val discountListener: () -> Unit,
    val categoryListener: (MenuCategory) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items in display order; getItemViewType, getItemCount and onBindViewHolder all read it by
     * position, so it has to match what the adapter was last notified about.
     */
    val list = mutableListOf<MenuAdapterItem>()
    /**
     * Fallback image for dishes without their own imageUrl, set together with the items.
     */
    private var placeImage = ""

    fun addItems(items: List<MenuAdapterItem>?, placeImage: String) {
        list.clear()
        this.placeImage = placeImage
        // Read after clear, so it is always 0: the notified range starts at the first row and
        // spans the new items, and a null list leaves the adapter empty with no notification.
        val curSize = list.size
        items?.let {
            list.addAll(it)
            notifyItemRangeChanged(curSize, it.size)
        }
    }

    /**
     * The else branch covers ITEM_SIMPLE and any other code, matching the dish fallback in
     * getItemViewType.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_HEADER -> HeaderViewHolder(viewGroup.createView(R.layout.restaurant_menu_item_header))
            ITEM_PROGRESSBAR -> ProgressbarViewHolder(viewGroup.createView(R.layout.menu_item_progressbar))
            ITEM_PLACE_INFO -> PlaceInfoViewHolder(ruleListener, viewGroup.createView(R.layout.place_info_item))
            ITEM_DISCOUNTS -> DiscountViewHolder(discountListener, viewGroup.createView(R.layout.discount_layout_item))
            ITEM_CATEGORIES -> CategoryViewHolder(categoryListener, viewGroup.createView(R.layout.layout_category))
            else -> ViewHolder(listener, viewGroup.createView(R.layout.restaurant_menu_item))
        }
    }


    /**
     * Any class not listed, dishes included, becomes ITEM_SIMPLE, so onBindViewHolder expects
     * every such item to be a Dish.
     */
    override fun getItemViewType(position: Int): Int {
        return when (list[position]) {
            is ProgressBarItem -> ITEM_PROGRESSBAR
            is Header -> ITEM_HEADER
            is PlaceInfo -> ITEM_PLACE_INFO
            is DiscountItem -> ITEM_DISCOUNTS
            is CategoryItem -> ITEM_CATEGORIES
            else -> ITEM_SIMPLE
        }
    }


    override fun getItemCount(): Int = list.size

    /**
     * Dispatches on the holder type, which was chosen from the same item's class, so each cast
     * matches the item as long as the list has not changed without a notification.
     */
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        when (vh) {
            is HeaderViewHolder -> {
                val header = item as Header
                vh.title.text = header.title
            }
            is PlaceAdapter.ViewHolder -> {
                val dish = item as Dish
                vh.bind(dish, placeImage)
            }

            is PlaceInfoViewHolder -> vh.bind(item as PlaceInfo)

            is DiscountViewHolder -> vh.bind(item as DiscountItem)

            is CategoryViewHolder -> vh.bind(item as CategoryItem)
        }
    }

    /**
     * Row for one dish; it is a coroutine scope on the main dispatcher so favorite requests can
     * update the heart icon directly, and a KoinComponent so the use case is injected lazily.
     */
    internal class ViewHolder(val listener: OnDishClickListener<Dish>, val view: View) :
        RecyclerView.ViewHolder(view), KoinComponent, CoroutineScope {

        /**
         * A SupervisorJob keeps one failed child from cancelling the scope, so later favorite taps
         * can still launch.
         */
        private val job = SupervisorJob()
        override val coroutineContext: CoroutineContext
            get() = job + Dispatchers.Main

        private val dishName: TextView = view.findViewById(R.id.dish_name)
        private val mass: TextView = view.findViewById(R.id.mass)
        private val price: TextView = view.findViewById(R.id.price)
        private val notification: TextView = view.findViewById(R.id.notification_text_view)
        private val discount: TextView = view.findViewById(R.id.discount)
        private val dishImg: SimpleDraweeView = view.findViewById(R.id.dish_img)
        private val dishImgPh: ImageView = view.findViewById(R.id.dish_img_ph)
        private val cartTV: TextView = view.findViewById(R.id.cartTV)
        private val favorite: ImageView = itemView.findViewById(R.id.favourite)
        /**
         * True while a favorite request is running; onFavoriteClick ignores taps until it is
         * cleared.
         */
        private var favoriteRequestState: Boolean = false
        private val favoriteStateUseCase: FavoriteDishStateUseCase by inject()

        fun bind(item: Dish, placeImage: String) {

            dishName.text = item.name
            notification.visibility = if (item.notification.isNotEmpty()) View.VISIBLE else View.GONE
            notification.text = item.notification
            discount.visibility = if (item.discount != null) View.VISIBLE else View.GONE
            item.discount?.let {
                discount.text = "-${it.amount}%"
            }
            mass.text = item.mass
            cartTV.text = item.inCartCount.toString()
            // Hidden when the count is null or zero, so the text set above is only seen for a
            // positive count.
            cartTV.visibility = if ((item.inCartCount ?: 0) > 0) View.VISIBLE else View.GONE

            // An empty discounted price means no discount and only the regular price is formatted;
            // otherwise both prices go into the text and the old one is struck through.
            if (item.price_with_discount.isEmpty()) {
                price.text =
                    view.context!!.getString(R.string.total_price_content, item.price).toHtml() as SpannableStringBuilder
            } else {
                price.text = (view.context!!.getString(
                    R.string.total_discount_price_content,
                    item.price, item.price_with_discount
                ).toHtml() as SpannableStringBuilder).apply {
                    // Strikes through the old price, the first price.length characters of the
                    // rendered text, so the format string must put that text first.
                    setSpan(
                        StrikethroughSpan(),
                        0,
                        item.price.length,
                        0
                    )
                }
            }

            // Icon and click listeners are reset on every bind because a recycled holder still
            // carries the previous dish's state and lambdas.
            val res = if (item.isFavorite) R.drawable.ic_heart_active else R.drawable.ic_heart_inactive
            favorite.setImageResource(res)

            favorite.setOnClickListener {
                onFavoriteClick(item)
            }

            itemView.setOnClickListener {
                AddDishDialog(
                    listener,
                    item,
                    itemView.context
                ).show()
            }

            // Uses the place image when the dish has none, and Fresco decodes it resized toward
            // 400 by 400 pixels.
            val imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(if (item.imageUrl.isNotEmpty()) item.imageUrl else placeImage))
                .setResizeOptions(ResizeOptions(400, 400))
                .setResizingAllowedOverride(true)
                .build()
            // Passing the old controller lets Fresco reuse it for the new request.
            val draweeController =
                Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(dishImg.controller)
                    .build()

            dishImg.controller = draweeController
            // The placeholder depends only on the dish's own URL, so it is shown whenever the
            // place image is the fallback.
            dishImgPh.visibility = if (item.imageUrl.isEmpty()) View.VISIBLE else View.GONE
        }

        /**
         * Saves the dish as favorite when its flag is false and deletes it when true. Flag and
         * icon change only on Success, while the busy flag is cleared either way, so a call that
         * returns without Success can be retried with another tap.
         */
        fun onFavoriteClick(item: Dish) {
            if (favoriteRequestState) {
                return
            }
            favoriteRequestState = true
            launch {
                if (item.isFavorite.not()) {
                    val res = favoriteStateUseCase.saveFavoriteDish(item.id)
                    if (res is Success) {
                        // Writing to the dish object itself means later binds of this item read
                        // the new state.
                        item.isFavorite = true
                        favorite.setImageResource(R.drawable.ic_heart_active)
                    }
                    favoriteRequestState = false
                } else {
                    val res = favoriteStateUseCase.deleteFavoriteDish(item.id)
                    if (res is Success) {
                        favorite.setImageResource(R.drawable.ic_heart_inactive)
                        item.isFavorite = false
                    }
                    favoriteRequestState = false
                }
            }
        }
    }

    internal class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.header_title)
    }

    /**
     * Summary row for the place; its listener receives the place plus false for a tap on the
     * delivery rule and true for a tap on the about-place link.
     */
    internal class PlaceInfoViewHolder(
        val listener: (Place, Boolean) -> Unit,
        view: View
    ) :
        RecyclerView.ViewHolder(view) {
        private val logo: SimpleDraweeView = view.findViewById(R.id.logo)
        private val placeName: TextView = view.findViewById(R.id.place_name)
        private val delivery: TextView = view.findViewById(R.id.delivery)
        private val distance: TextView = view.findViewById(R.id.distance)
        private val tags: TextView = view.findViewById(R.id.tags)
        private val rating: TextView = view.findViewById(R.id.rating)
        private val rule: TextView = view.findViewById(R.id.delivery_rule)
        private val aboutPlace: TextView = view.findViewById(R.id.about_place)

        fun bind(item: PlaceInfo) {
            logo.setImageURI(item.place.logoUrl)
            placeName.text = item.place.name

            // A missing or empty delivery time falls back to a fixed zero-minutes text.
            delivery.text =
                if (item.place.delivery.isNullOrEmpty()) "~0 мин" else item.place.delivery
            // Meters to kilometers rounded to two decimals with Math.rint, which rounds halves to
            // even: 1234 gives 123.4 → 123 → "~1.23 км", 1245 gives 124.5 → 124 → "~1.24 км", and
            // a null distance gives "~0.0 км".
            distance.text =
                "~${(Math.rint((item.place.distance ?: 0).toDouble() / 1000.0 * 100) / 100)} км"

            // Collects tag names, nulls included, and hands the list's bracketed toString form to
            // formatTags.
            val tagList = arrayListOf<String?>()
            item.place.tags?.forEach {
                tagList.add(it.name)
            }
            tags.text = tagList.toString().formatTags()
            rating.text = (item.place.rating?.round(2)).toString()
            rule.text = item.rule
            rule.setOnClickListener {
                listener.invoke(item.place, false)
            }
            aboutPlace.setOnClickListener {
                listener.invoke(item.place, true)
            }
        }
    }

    /**
     * Hosts a horizontal list of discounts; the nested adapter lives as long as the holder and is
     * refilled on each bind, and a tap on any discount calls the listener without saying which
     * one.
     */
    internal class DiscountViewHolder(
        private val listener: () -> Unit,
        val view: View
    ) :
        RecyclerView.ViewHolder(view) {
        private val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        private val adapter: DiscountRVAdapter = DiscountRVAdapter()
        fun bind(item: DiscountItem) {
            adapter.setOnClickListener {
                listener.invoke()
            }
            adapter.setData(item.discounts)
            recyclerView.layoutManager =
                LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }
    }

    /**
     * Horizontal category strip whose click handler keeps exactly one category selected and
     * scrolls the tapped one to the start of the strip.
     */
    internal class CategoryViewHolder(
        private val listener: (MenuCategory) -> Unit,
        val view: View
    ) : RecyclerView.ViewHolder(view) {
        private val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        private val adapter: CategoryRVAdapter = CategoryRVAdapter()

        fun bind(item: CategoryItem) {
            adapter.setOnClickListener {
                // The nested adapter holds references to the same MenuCategory objects as
                // item.items, so flags set here show after notifyDataSetChanged and survive
                // rebinding. Example: tapping the third category gives index 2; all flags are
                // cleared, item 2 is marked, the listener gets it, and position 2 is scrolled
                // flush to the left edge with offset 0.
                val index = item.items.indexOf(it)
                item.items.forEach {
                    it.isSelected = false
                }
                item.items[index].isSelected = true
                listener.invoke(it)
                adapter.notifyDataSetChanged()
                val lm = recyclerView.layoutManager as LinearLayoutManager
                lm.scrollToPositionWithOffset(index, 0)
            }
            // The listener is set first; this setData overload leaves the stored listener in
            // place.
            adapter.setData(item.items)
            recyclerView.layoutManager =
                LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }
    }
}
