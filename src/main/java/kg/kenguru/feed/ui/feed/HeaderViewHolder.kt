/*
 * Header row of the feed list, holding its title TextView for binding.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.feed.R

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.title)
}
