/*
 * Shows a horizontal strip of Place cards with an optional trailing "show all" footer, and lets
 * each card toggle a place's favorite state. addItems replaces the whole list, stores the section
 * key and title, and appends a FooterItem when count is above three. getItemViewType maps each
 * entry to PLACE or FOOTER, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * fills it. Footer holders get the adapter's current key and title again on each bind. Card
 * holders run favorite save or delete calls on the main dispatcher and report success through
 * favoriteCb with the new state and the place id.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import kg.kenguru.core.createView
import kg.kenguru.core.formatDiscount
import kg.kenguru.core.round
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.domain.FavoritePlaceStateUseCase
import kg.kenguru.feed.R
import kg.kenguru.feed.exception.FeedException
import kg.kenguru.feed.ui.OnRestaurantClickListener
import kg.kenguru.model.FeedAdapterItem
import kg.kenguru.model.FooterItem
import kg.kenguru.model.Place
import kg.kenguru.model.SearchTag

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent

class SaleItemAdapter(
  val listener: OnRestaurantClickListener,
  val favoriteCb: ((Boolean, String) -> Unit)?
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Backing list read by getItemCount, getItemViewType and onBindViewHolder; only addItems changes
   * it.
   */
  private val list: MutableList<FeedAdapterItem> = mutableListOf()
  /**
   * Key and title of the current section are given to footer holders when they are created and
   * again on each bind.
   */
  private var key = ""
  private var title = ""

  fun addItems(newAdapterItems: List<FeedAdapterItem>, key: String, title: String, count: Int) {
    this.key = key
    this.title = title
    this.list.clear()
    this.list.addAll(newAdapterItems)
    // The footer takes an extra position and depends on count, not on the list size. With count 5
    // and five places the list holds six entries, the last a FooterItem; with count 3 no footer is
    // added.
    if (count > 3) this.list.add(FooterItem())
    // The whole content is replaced, so a full data-set change is signaled rather than per-item
    // changes.
    notifyDataSetChanged()
  }

  override fun getItemViewType(position: Int): Int {
    return when (list[position]) {
      is Place -> PLACE
      is FooterItem -> FOOTER
      else -> TODO()
    }
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      FOOTER -> FooterViewHolder(
        listener,
        key,
        title,
        viewGroup.createView(R.layout.feed_item_sale_item_footer)
      )
      PROGRESSBAR -> PostProgressbarViewHolder(
        viewGroup
      )
      else -> ViewHolder(
        listener,
        favoriteCb,
        viewGroup.createView(R.layout.feed_item_sale_item)
      )
    }

  }

  /**
   * Every view type except FOOTER and PROGRESSBAR builds a ViewHolder, and getItemViewType gives
   * PLACE only for a Place, so the cast below holds.
   */
  override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
    val item = list[position]
    when (vh) {
      is ViewHolder -> vh.bind(item as Place)
      is FooterViewHolder -> {
        // A recycled footer holder may still carry an earlier section's values, so key and title
        // are refreshed before the listener is rebuilt.
        vh.key = key
        vh.title = title
        vh.showAllClick()
      }
    }
  }

  class FooterViewHolder(
    private val listener: OnRestaurantClickListener,
    var key: String,
    var title: String,
    view: View
  ) :
    RecyclerView.ViewHolder(view) {
    private val showAllBtn = itemView.findViewById<Button>(R.id.show_all_btn)

    /**
     * Each bind replaces the click listener. The key is sent as the SearchTag key.
     */
    fun showAllClick() {
      // The lambda reads key and title when the button is tapped, so it uses the values from the
      // latest bind.
      showAllBtn.setOnClickListener {
        listener.onShowAllClick(
          SearchTag(
            key = key,
            name = title
          )
        )
      }
    }
  }

  class ViewHolder(
    private val listener: OnRestaurantClickListener,
    val favoriteCb: ((Boolean, String) -> Unit)?,
    view: View
  ) :
    RecyclerView.ViewHolder(view), KoinComponent, CoroutineScope {

    /**
     * Launched work runs on the main thread under this holder's SupervisorJob, so a failing launch
     * does not cancel the others. Because this is a getter, job is read on each access, after it
     * has been initialized.
     */
    override val coroutineContext: CoroutineContext
      get() = job + Dispatchers.Main

    private val job: CompletableJob = SupervisorJob()
    private val image: SimpleDraweeView = itemView.findViewById(R.id.image)
    private val activation: View = itemView.findViewById(R.id.activation)
    private val closedMessage: TextView = itemView.findViewById(R.id.closed_message)
    private var rating: TextView = itemView.findViewById(R.id.rating)
    private val name: TextView = itemView.findViewById(R.id.name)
    private val discount: TextView = itemView.findViewById(R.id.discount)
    private val delivery: TextView = itemView.findViewById(R.id.delivery)
    private val favorite: ImageView = itemView.findViewById(R.id.favourite)
    /**
     * The root scope resolves the use case lazily, on the first favorite tap.
     */
    private val rootScope = getKoin().rootScope
    /**
     * True while a save or delete is in flight; onFavoriteClick ignores taps until it is reset.
     */
    var favoriteRequestState = false

    private val favoriteStateUseCase: FavoritePlaceStateUseCase by lazy {
      rootScope.get<FavoritePlaceStateUseCase>()
    }

    fun bind(item: Place) {
      itemView.setOnClickListener { listener.onItemClick(item) }
      image.setImageURI(item.imageUrl)
      name.text = item.name
      // The activation overlay shows when active is false or null; only an explicit true hides it.
      activation.visibility = if (item.active != true) View.VISIBLE else View.GONE
      closedMessage.text = item.closed_message
      // Holders are reused, so the badge is hidden first. Otherwise a badge from a previous place
      // would stay. It becomes visible only when the discount title is non-empty, while its text
      // comes from the amount.
      discount.visibility = View.GONE
      item.discount?.let {
        if (it.title.isNotEmpty()) {
          discount.text = discount.formatDiscount(it.amount)
          discount.visibility = View.VISIBLE
        }
      }
      rating.text = item.rating?.round(2).toString()
      val tags = mutableListOf<String>()
      item.tags?.let {
        for (t in it) {
          t.name?.let {
            tags.add(it)
          }
        }
      }

      // The row is hidden when delivery is null, empty or only whitespace; for example, "  " hides
      // it.
      delivery.visibility =
        if (item.delivery?.trim().isNullOrEmpty()) View.GONE else View.VISIBLE
      delivery.text =
        if (item.delivery?.isNullOrEmpty() != false) "~0 мин" else item.delivery
      favorite.setImageResource(
        if (item.isFavorite == true) {
          R.drawable.ic_heart_active
        } else R.drawable.ic_heart_inactive
      )
      // The listener captures this item, so each bind replaces it with the current place.
      favorite.setOnClickListener { onFavoriteClick(item) }
    }

    fun onFavoriteClick(item: Place) {
      if (favoriteRequestState) return
      favoriteRequestState = true
      // The direction comes from isFavorite as it was bound. False or null saves the favorite;
      // true deletes it.
      launch {
        if (item.isFavorite != true) {
          // A missing id is sent as "0". A Failure result does nothing, so the caller hears only
          // about successful changes.
          when (favoriteStateUseCase.saveFavorite(item.id ?: "0")) {
            is Success -> favoriteCb?.invoke(true, item.id ?: "0")
            is Failure -> {
            }
          }
        } else {
          when (favoriteStateUseCase.deleteFavorite(item.id ?: "0")) {
            is Success -> favoriteCb?.invoke(false, item.id ?: "0")
            is Failure -> {
            }
          }
        }
        // The guard is cleared after either branch has handled its result, which allows the next
        // tap.
        favoriteRequestState = false
      }
    }
  }

  override fun getItemCount() = list.size

  private fun error() = FeedException("FeedAdapter.getError()")
}
