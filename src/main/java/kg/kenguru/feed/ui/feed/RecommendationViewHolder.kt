/*
 * Binds a row holding a horizontal nested list of recommendations. Each holder keeps one
 * RecommendationItemAdapter, which receives item.data on every bind.
 */
package kg.kenguru.feed.ui.feed

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.feed.R
import kg.kenguru.model.Recommendation
import kg.kenguru.model.RecommendationItem

internal class RecommendationViewHolder(listener: ((Recommendation) -> Unit)?, view: View) :
    RecyclerView.ViewHolder(view) {
    private val recyclerView: RecyclerView? = itemView.findViewById(R.id.recyclerView)
    private val recommendationAdapter = RecommendationItemAdapter(
            listener = listener
    )
    fun bind(item: RecommendationItem) {
        // A new horizontal layout manager is attached on every bind. The row layout must contain
        // R.id.recyclerView, or the !! throws.
        val layoutManager = LinearLayoutManager(itemView.context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView!!.layoutManager = layoutManager
        recyclerView.adapter = recommendationAdapter
        recommendationAdapter.addItems(item.data)
    }
}
