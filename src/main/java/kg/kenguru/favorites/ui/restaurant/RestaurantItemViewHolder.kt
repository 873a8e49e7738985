/*
 * Fills one favorites row with a place's name, logo image and tag names, and forwards taps on the
 * whole row to the listener.
 */
package kg.kenguru.favorites.ui.restaurant

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import kg.kenguru.core.formatTags
import kg.kenguru.favorites.R
import kg.kenguru.model.Place

class RestaurantItemViewHolder(private val listener: OnItemClickListener, view: View) : RecyclerView.ViewHolder(view) {

    private val name: TextView = itemView.findViewById(R.id.name)
    private val logo: SimpleDraweeView = itemView.findViewById(R.id.logo)
    private val tags: TextView = itemView.findViewById(R.id.tags)

    fun bind(item: Place) {
        name.text = item.name

        logo.setImageURI(item.logoUrl)

        // Tag names go into a list, and null tags become an empty list. That list's string form,
        // for example "[a, b]", is then passed to formatTags.
        tags.text = (item.tags?.map { it.name } ?: emptyList()).toString().formatTags()

        // The click listener is reset on every bind, so a recycled row reports its current place
        // and not an earlier one.
        itemView.setOnClickListener {
            listener.onItemClick(item)
        }
    }
}
