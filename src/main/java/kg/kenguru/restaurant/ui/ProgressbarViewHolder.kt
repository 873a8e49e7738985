package kg.kenguru.restaurant.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row that shows a list is loading more. */
class ProgressbarViewHolder(view: View) : RecyclerView.ViewHolder(view)
