/*
 * Holds a feed row for the error placeholder layout, with its reload button exposed so callers can
 * attach a retry click handler.
 */
package kg.kenguru.feed.ui.feed

import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.createView
import kg.kenguru.feed.R

class ErrorViewHolder(viewGroup: ViewGroup)
    : RecyclerView.ViewHolder(viewGroup.createView(R.layout.feed_error_placeholder)) {

    val reload = itemView.findViewById<Button>(R.id.reload)

}
