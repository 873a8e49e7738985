/*
 * Shows a list of menu categories: the adapter keeps its own list, which setData replaces and
 * updateData extends, and binds each row through CategoryViewHolder with one stored click
 * callback. The callback is handed over at bind time, so one set later reaches only rows bound
 * after that.
 */
package kg.kenguru.restaurant.ui.categoriesRV

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.model.MenuCategory

open class CategoryRVAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CategoryRVAdapterImpl {

    private val mModels = mutableListOf<MenuCategory>()
    private var listener: ((MenuCategory) -> Unit)? = null

    override fun setData(items: List<MenuCategory>, listener: ((MenuCategory) -> Unit)?) {
        this.listener = listener
        mModels.clear()
        mModels.addAll(items)
        notifyDataSetChanged()
    }

    override fun setData(items: List<MenuCategory>) {
        mModels.clear()
        mModels.addAll(items)
        notifyDataSetChanged()
    }

    override fun setOnClickListener(listener: ((MenuCategory) -> Unit)?) {
        this.listener = listener
    }

    /**
     * Appends without clearing, then redraws every row instead of notifying only the inserted
     * range.
     */
    override fun updateData(items: List<MenuCategory>) {
        mModels.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = CategoryViewHolder(parent)

    override fun getItemCount(): Int = mModels.count()

    /**
     * The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CategoryViewHolderImpl).bind(mModels[position], listener)
    }

}
