/*
 * Shows one place's menu as a scrolling grid, with a collapsing header image, a horizontal
 * category strip and a cart bar. PlaceViewModel is built from the "placeId" argument and is the
 * single source of data: onActivityCreated wires the views and then observes its LiveData, pushing
 * items into PlaceAdapter and categories into CategoryRVAdapter. Taps on dishes, categories, rules
 * and discounts go back to the view model or open dialogs that share its repo. Scrolling the grid
 * keeps the strip's selected category in step with the header at the top. The app bar offset
 * switches the toolbar between light and dark icons.
 */
package kg.kenguru.restaurant.ui.core

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.core.getApiColor
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Dish
import kg.kenguru.model.MenuCategory
import kg.kenguru.model.Place
import kg.kenguru.restaurant.dialog.AboutPlaceDialog
import kg.kenguru.restaurant.dialog.CategoryListDialog
import kg.kenguru.restaurant.dialog.DeliveryRulesDialog
import kg.kenguru.restaurant.dialog.DiscountsDialog
import kg.kenguru.restaurant.ui.categoriesRV.CategoryRVAdapter

import net.cachapa.expandablelayout.ExpandableLayout

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

import ru.terrakok.cicerone.android.support.SupportAppScreen

class PlaceFragment : BaseFragment(R.layout.fragment_place) {

    /**
     * Navigation screen that stores placeId in the arguments under "placeId", the same key that
     * parameters reads back.
     */
    data class PlaceScreen(val placeId: String) : SupportAppScreen() {
        override fun getFragment(): PlaceFragment {
            return PlaceFragment().apply {
                arguments = bundleOf("placeId" to placeId)
            }
        }
    }

    /**
     * Runs only when the view model is first created; a missing argument is passed on as an empty
     * string.
     */
    private val parameters: () -> DefinitionParameters = {
        parametersOf(arguments?.getString("placeId") ?: "")
    }
    /**
     * Lazy, so arguments are read on first use after the fragment is attached rather than at
     * construction.
     */
    private val viewModel: PlaceViewModel by lazy {
        getViewModel(PlaceViewModel::class, parameters = parameters)
    }

    /**
     * Reports the count to the view model, then finds the dish with the same id in the current
     * list, sets its inCartCount and resubmits the list so the grid redraws. If the list is null,
     * only addDish runs.
     */
    private val dishClickListener = object : OnDishClickListener<Dish> {
        override fun onItemClick(item: Dish, count: Int) {
            viewModel.addDish(item, count)
            val items = viewModel.items.value
            val dish = items?.firstOrNull { it is Dish && it.id == item.id } as? Dish
            dish?.inCartCount = count
            if (items != null) {
                viewModel.updateAdapter(items)
            }
        }
    }

    /**
     * isAbout chooses between the about dialog and the delivery rules dialog. A place with a null
     * id hands "0" to the rules dialog. Nothing opens while the fragment has no context.
     */
    private val ruleListener: (Place, Boolean) -> Unit = { place: Place, isAbout: Boolean ->
        context?.let {
            if (isAbout) {
                val dialog = AboutPlaceDialog(place, it, viewModel.repo)
                dialog.show()
            } else {
                val dialog =
                    DeliveryRulesDialog(place.id ?: "0", it, viewModel.repo)
                dialog.show()
            }
        }
    }

    /**
     * Same two steps as the strip's own click listener in initAdapter: select the category in the
     * strip, then filter the menu.
     */
    private val categoryListener: (MenuCategory) -> Unit = { category: MenuCategory ->
        context?.let {
            scrollCategoryRecycler(category)
            viewModel.filterMenu(category)
        }
    }

    private val discountListener: () -> Unit = {
        context?.let {
            val dialog = DiscountsDialog(viewModel.placeId, it,viewModel.repo)
            dialog.show()
        }
    }

    /**
     * Built at construction time. The listeners touch viewModel only when invoked, so the lazy
     * view model is not forced here.
     */
    private val adapter =
        PlaceAdapter(dishClickListener, ruleListener, discountListener, categoryListener)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // Every offset change, including partial collapses, re-runs setViews.
        requireView().findViewById<AppBarLayout>(R.id.app_bar)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                setViews(verticalOffset)
            })
        initAdapter()
        // placeImg is read when items arrive, so an image that has not loaded yet is passed as an
        // empty string.
        viewModel.items.observe(viewLifecycleOwner) { items ->
            adapter.addItems(
                items,
                viewModel.placeImg.value ?: ""
            )
        }

        viewModel.showCategories.observe(viewLifecycleOwner) { items ->
            adapterCat.setData(items)
        }

        // Collapses the app bar first, then puts the target row at the very top. The cast relies
        // on the GridLayoutManager set in initAdapter.
        viewModel.scrollToPosition.observe(viewLifecycleOwner) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false)
            val manager = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as GridLayoutManager
            manager.scrollToPositionWithOffset(it, 0)
        }

        viewModel.error.observe(viewLifecycleOwner) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }

        // Only true reveals the cart bar; false never hides it again. The parent's onResume is
        // called directly so it can refresh.
        viewModel.isItemsInCart.observe(viewLifecycleOwner) {
            if (it) {
                parentFragment?.onResume()
                requireView().findViewById<ConstraintLayout>(R.id.shopping_cart).visibility =
                    View.VISIBLE
            }
        }

        viewModel.placeName.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.title).text = it
        }

        viewModel.placeImg.observe(viewLifecycleOwner) {
            requireView().findViewById<SimpleDraweeView>(R.id.backdrop).setImageURI(it)
        }

        // true hides the activation block; false or null shows it.
        viewModel.activation.observe(viewLifecycleOwner) {
            requireView().findViewById<LinearLayout>(R.id.activation).visibility =
                if (it == true) View.GONE else View.VISIBLE
        }

        viewModel.closedMessage.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.closed_message).text = it
        }

        requireView().findViewById<Button>(R.id.menu_btn).setOnClickListener {
            CategoryListDialog(viewModel,this).show()
        }

        // Opens the cart by selecting that tab in the parent's bottom navigation. It does nothing
        // when the parent has no view.
        requireView().findViewById<ConstraintLayout>(R.id.shopping_cart).setOnClickListener {
            val navView = parentFragment?.view?.findViewById<BottomNavigationView>(R.id.navigation)
            navView?.selectedItemId = R.id.navigation_shopping_cart
        }

        viewModel.totalPrice.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.total_price).text = it
        }

        // Shares the progress bar with the state observer below, so the last update to arrive
        // decides visibility. Other events are ignored here.
        viewModel.events.observe(viewLifecycleOwner) { event ->
            when (event) {
                PlaceViewModel.MenuItems.SHOW_PROGRESSBAR -> requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                PlaceViewModel.MenuItems.HIDE_PROGRESSBAR -> requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                else -> {}
            }
        }

        viewModel.state.observe(viewLifecycleOwner) { state ->
            requireView().findViewById<ProgressBar>(R.id.progressbar).visibility =
                if (state == State.LOADING) View.VISIBLE else View.GONE
        }

        requireView().findViewById<ImageView>(R.id.search).setOnClickListener {
            viewModel.onSearchClick()
        }

    }

    /**
     * The bar counts as collapsed when the visible height (height plus the offset, which is zero
     * or negative) is below twice the minimum height. Example: height 600 and minimum 112 give a
     * limit of 224. An offset of -400 leaves 200, so icons turn black and the title shows. At -300
     * (300 left) they stay white and the title is hidden.
     */
    private fun setViews(verticalOffset: Int) {
        context?.let {
            if (requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).height + verticalOffset <
                2 * ViewCompat.getMinimumHeight(requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar))
            ) {
                requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(
                    resources.getApiColor(it, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
                requireView().findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.search)
                    .setImageDrawable(it.getDrawable(R.drawable.ic_search_black))
            } else {
                requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(
                    resources.getApiColor(it, R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
                requireView().findViewById<ImageView>(R.id.search)
                    .setImageDrawable(it.getDrawable(R.drawable.ic_search_white))
                requireView().findViewById<TextView>(R.id.title).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Initialised at construction with the other properties, so it exists before the observers
     * call setData.
     */
    private val adapterCat = CategoryRVAdapter()

    private fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Two spans: a Dish takes one span, so two dishes share a row, and any other item takes
        // the full width.
        val gridLayoutManager = GridLayoutManager(context, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Reads the view model's list at layout time, so the adapter must show that same
                // list. A null list makes every row full width.
                return if (viewModel.items.value?.get(position) is Dish) 1 else 2
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            gridLayoutManager


        //--- header menu initialization
        adapterCat.setOnClickListener {
            scrollCategoryRecycler(it)
            viewModel.filterMenu(it)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory).adapter =
            adapterCat
        // Runs on every scroll step and drives both the header strip and the selected category.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as GridLayoutManager
                val position = manager.findFirstVisibleItemPosition()
                val layout = requireView().findViewById<ExpandableLayout>(R.id.expandable_layout)
                // The category strip expands only once the first visible position is 3 or more.
                layout.setExpanded(position > 2)
                // When the top row is a category header, its title text is matched against
                // category names. A match selects that category in the strip; no match leaves the
                // strip unchanged.
                if (recyclerView.findViewHolderForAdapterPosition(position) is PlaceAdapter.HeaderViewHolder) {
                    val holder =
                        recyclerView.findViewHolderForAdapterPosition(position) as PlaceAdapter.HeaderViewHolder
                    val category = holder.title.text
                    viewModel.showCategories.value?.firstOrNull { it.name == category }?.let {
                        scrollCategoryRecycler(it)
                    }
                }
            }
        })
    }

    private fun scrollCategoryRecycler(category: MenuCategory) {
        // A null category list gives index 0.
        val index =
            viewModel.showCategories.value?.indexOf(category) ?: 0
        // Clears every selection flag, marks only the one at index and redraws the whole strip.
        viewModel.showCategories.value?.forEach {
            it.isSelected = false
        }
        viewModel.showCategories.value?.get(index)?.isSelected = true
        adapterCat.notifyDataSetChanged()
        val manager =
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCategory).layoutManager as LinearLayoutManager
        // Brings the selected category to the strip's left edge.
        manager.scrollToPositionWithOffset(index, 0)
    }

    override fun onResume() {
        super.onResume()
        // On return with items already loaded, the app bar stays collapsed so the menu remains in
        // view.
        if ((viewModel.items.value?.size ?: 0) > 0) requireView().findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false)
    }

    override fun onBackPressed() {
        // The toolbar's back arrow and this override both leave through the view model's router.
        viewModel.mainRouter.exit()
    }
}
