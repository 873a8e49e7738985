package kg.kenguru.feed.ui.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The rows of a store section: its header, its stores and its footer. */
open class RViewHolder(view: View) : RecyclerView.ViewHolder(view)
