/*
 * Shows search results for a place's menu as a RecyclerView list that mixes header rows, dish rows
 * and a single trailing progress row. The backing list is replaced wholesale by addItems or
 * updateItems, while showProgressbar and hideProgressbar add or remove only the progress row with
 * item-level notifications. The view type is chosen from each item's class, and onBindViewHolder
 * casts the item back to that class. Tapping a dish row passes the dish id to the listener given
 * to the constructor.
 */
package kg.kenguru.restaurant.ui.search

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

import kg.kenguru.core.createView
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Dish
import kg.kenguru.model.Header
import kg.kenguru.model.MenuAdapterItem
import kg.kenguru.model.ProgressBarItem
import kg.kenguru.restaurant.ui.ProgressbarViewHolder

/**
 * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they only need to
 * differ from each other.
 */
const val ITEM: Int = 10

const val PROGRESSBAR: Int = 20

const val HEADER: Int = 30

internal class PlaceSearchAdapter(val listener: (String) -> Unit) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Sole data source for every adapter callback; positions in it are the adapter positions.
	 */
	private val list = mutableListOf<MenuAdapterItem>()


	fun addItems(items: List<MenuAdapterItem>?) {

		// This replaces the whole contents and redraws every row. A null list leaves the adapter
		// empty.
		list.clear()
		if (items != null) {
			list.addAll(items)
		}
		notifyDataSetChanged()
	}


	/**
	 * Same full replacement as addItems, except that a null list throws a NullPointerException
	 * instead of clearing the adapter.
	 */
	fun updateItems(newItems: List<MenuAdapterItem>?) {
		list.clear()
		list.addAll(newItems!!)
		notifyDataSetChanged()
	}


	/**
	 * Anything that is neither ProgressBarItem nor Header must be a Dish, because onBindViewHolder
	 * casts ITEM rows to Dish.
	 */
	override fun getItemViewType(position: Int): Int = when {
		list[position] is ProgressBarItem -> PROGRESSBAR
		list[position] is Header -> HEADER
		else -> ITEM
	}


	override fun onCreateViewHolder(
		viewGroup: ViewGroup,
		viewType: Int
	): RecyclerView.ViewHolder = when (viewType) {
		PROGRESSBAR -> ProgressbarViewHolder(viewGroup.createView(R.layout.menu_item_progressbar))
		HEADER -> HeaderViewHolder(viewGroup.createView(R.layout.place_search_item_header))
		else -> ViewHolder(listener, viewGroup.createView(R.layout.place_search_item))
	}


	override fun getItemCount(): Int = list.size


	override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {

		val item = list[position]
		// Progress rows fall through both branches, so they need no binding.
		when (vh) {
			is HeaderViewHolder -> vh.title.text = (item as Header).title
			is ViewHolder -> vh.bind(item as Dish)
		}
	}


	/**
	 * Looks up the ProgressBarItem value by equality and removes only its first occurrence; if it
	 * is absent, nothing changes.
	 */
	fun hideProgressbar() {
		val position = list.indexOf(ProgressBarItem)
		if (position != -1) {
			list.removeAt(position)
			notifyItemRemoved(position)
		}
	}


	/**
	 * At most one progress row is kept, always appended at the end; with 5 items it is inserted at
	 * position 5.
	 */
	fun showProgressbar() {
		if (list.indexOf(ProgressBarItem) < 0) {
			val position = list.size
			list.add(ProgressBarItem)
			notifyItemInserted(position)
		}
	}


	class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val title: TextView = view.findViewById(R.id.header_title)
	}


	class ViewHolder(
		val listener: (String) -> Unit,
		view: View
	) : RecyclerView.ViewHolder(view) {

		private val image: SimpleDraweeView = itemView.findViewById(R.id.image)
		private val name: TextView = itemView.findViewById(R.id.name)
		private val cost: TextView = itemView.findViewById(R.id.cost)


		fun bind(item: Dish) {

			// Decodes the image at about 200x200 instead of full size to save memory in list rows.
			val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.imageUrl))
				.setResizeOptions(ResizeOptions(200, 200))
				.setResizingAllowedOverride(true)
				.build()

			val controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(imageRequest)
				.setOldController(image.controller)
				.build()

			image.controller = controller


			name.text = item.name
			cost.text = item.price
			// The listener is reset on every bind, so a recycled view reports the id of the dish
			// it currently shows.
			itemView.setOnClickListener {
				listener(item.id)
			}

		}
	}

}
