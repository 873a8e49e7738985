/*
 * Vertical, non-reversed linear layout manager that reports it cannot scroll vertically, so its
 * RecyclerView never scrolls itself.
 */
package kg.kenguru.restaurant.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MenuLinearLayoutManager constructor(context: Context) :
    LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

    override fun canScrollVertically(): Boolean {
        return false
    }

}
