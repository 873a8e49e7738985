/*
 * Bottom dialog that lists menu categories supplied by PlaceViewModel; tapping one calls
 * filterMenu with it and closes the dialog. In init the dialog asks the view model to prepare the
 * categories and observes showCategories with the fragment as lifecycle owner. Dismissing removes
 * that observer, so each open and close pairs one registration with one removal.
 */
package kg.kenguru.restaurant.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.MenuCategory
import kg.kenguru.restaurant.ui.core.PlaceViewModel

/**
 * The fragment must already be attached, since its context is force-unwrapped.
 */
class CategoryListDialog(
     val viewModel: PlaceViewModel,
    fragment: Fragment
) : AlertDialog(fragment.context!!) {

    private val adapter: MenuCategoryAdapter
    private val recyclerView: RecyclerView

    private val categoryObserver: Observer<List<MenuCategory>>

    init {

        adapter = MenuCategoryAdapter {
            viewModel.filterMenu(it)
            dismiss()
        }

        // Kept as one stored instance so dismiss can remove exactly the observer that was added.
        categoryObserver = Observer(adapter::addItems)

        val view = LayoutInflater.from(context)
            .inflate(R.layout.category_list, null, false)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Called before the observer is attached, so whatever it prepares is in place when
        // observation starts.
        viewModel.categoryDialogInit()

        viewModel.showCategories.observe(fragment, categoryObserver)

        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.dialog_rounded_corner)
            // Lifts the dialog 30 pixels up from the bottom edge, which is how y behaves with
            // bottom gravity.
            attributes.run {
                y = 30
                window!!.setAttributes(this)
            }
        }

        setView(view)
    }

    override fun show() {
        adapter.notifyDataSetChanged()
        super.show()
    }

    /**
     * Without this, the observer stays tied to the fragment's lifecycle and keeps feeding the
     * adapter after the dialog is gone.
     */
    override fun dismiss() {
        viewModel.showCategories.removeObserver(categoryObserver)
        super.dismiss()
    }

}
