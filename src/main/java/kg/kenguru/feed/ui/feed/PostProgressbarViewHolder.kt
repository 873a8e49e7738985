/*
 * Holds a row inflated from the progress-bar layout into the given parent, with no binding logic.
 */
package kg.kenguru.feed.ui.feed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.createView
import kg.kenguru.feed.R

internal class PostProgressbarViewHolder(vg: ViewGroup) : RecyclerView.ViewHolder(vg.createView(R.layout.item_progressbar))
