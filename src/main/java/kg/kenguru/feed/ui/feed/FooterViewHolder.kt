/*
 * Footer row of the feed list; once showAllClick wires its button, a tap sends a show-all request
 * to the owning FeedAdapter's listener.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.feed.R
import kg.kenguru.model.SearchTag

class FooterViewHolder(private val adapter: FeedAdapter, view: View) : RecyclerView.ViewHolder(view) {
    private val showAllBtn: Button = itemView.findViewById(R.id.show_all_btn)

    fun showAllClick() {
        showAllBtn.setOnClickListener {
                // Sends a tag made of three empty strings, not the tag of any item.
                adapter.listener.onShowAllClick(SearchTag("", "", ""))
            }
        }
    }
