/*
 * Holds one category row and fills its name and count text straight from the `MenuCategory`
 * fields.
 */
package kg.kenguru.restaurant.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.MenuCategory

class MenuCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view){
    private val name: TextView = view.findViewById(R.id.name)
    private val count: TextView = view.findViewById(R.id.count)

    fun bind(item: MenuCategory) {
        name.text = item.name
        count.text = item.count
    }
}
