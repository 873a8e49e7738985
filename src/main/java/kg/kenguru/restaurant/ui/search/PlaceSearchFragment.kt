/*
 * Hosts the dish search screen for one place, with a RecyclerView driven by PlaceSearchAdapter.
 * LiveData from PlaceSearchViewModel is forwarded to the adapter, the cart badge and the total
 * price, and typing in the search field either reloads the full list or filters it. Every exit
 * goes through exitWithResult: a tapped dish sends its id, while back and toolbar navigation send
 * an empty string. The trailing close icon on the search field is added when the text changes and
 * removed when it is tapped.
 */
package kg.kenguru.restaurant.ui.search

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.onTextChanged
import kg.kenguru.feature_restaurant.R

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

import ru.terrakok.cicerone.android.support.SupportAppScreen

internal class PlaceSearchFragment : BaseFragment(R.layout.fragment_search_place) {

	/**
	 * Created on first use, so the arguments bundle must already be set, which PlaceSearchScreen
	 * does. If the "placeId" key is missing, the view model gets an empty string.
	 */
	private val viewModel: PlaceSearchViewModel by lazy {
		getViewModel { parametersOf(arguments!!.getString("placeId").orEmpty()) }
	}

	private val dishClickListener: (String) -> Unit = { viewModel.exitWithResult(it) }
	private val adapter = PlaceSearchAdapter(dishClickListener)


	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)


		requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			viewModel.exitWithResult("")
		}


		viewModel.error.observe(this) {
			Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
		}
		viewModel.items.observe(this) { adapter.addItems(it) }
		viewModel.updateItems.observe(this) { adapter.updateItems(it) }
		// The cart is only ever made visible here; a false value leaves it as it was.
		viewModel.isItemsInCart.observe(this) {
			if (it) {
				requireView().findViewById<RelativeLayout>(R.id.shopping_cart).visibility = View.VISIBLE
			}
		}


		initAdapter()
		setMenu()


		// Only the progress events affect the adapter; any other event is ignored.
		viewModel.events.observe(this) {
			when (it) {
				PlaceSearchViewModel.MenuItems.SHOW_PROGRESSBAR -> adapter.showProgressbar()
				PlaceSearchViewModel.MenuItems.HIDE_PROGRESSBAR -> adapter.hideProgressbar()
				else -> kotlin.Unit
			}
		}

		viewModel.totalPrice.observe(this) {
			requireView().findViewById<TextView>(R.id.total_price).text = it
		}


		requireView().findViewById<RelativeLayout>(R.id.shopping_cart).setOnClickListener {
			viewModel.onCartClick()
		}


		// Blank input reloads the full list, and other input is filtered by the trimmed query. In
		// both cases the close icon is then shown.
		requireView().findViewById<EditText>(R.id.search).onTextChanged {
			if (it.isNullOrBlank()) {
				viewModel.fetchItems()
			} else {
				viewModel.filterItems(it.toString().trim())
			}

			val drawableRight = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black)
			requireView().findViewById<EditText>(R.id.search)
				.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null)
		}


		// A tap on the trailing close icon clears the query
		requireView().findViewById<EditText>(R.id.search).setOnTouchListener { _, motionEvent ->

			requireView().findViewById<ConstraintLayout>(R.id.search_placeholder).visibility = View.GONE
			requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

			// Index 2 of compoundDrawables is the right-hand drawable, so the check applies only
			// while the close icon is present.
			if (motionEvent.action == MotionEvent.ACTION_UP && requireView().findViewById<EditText>(R.id.search)
					.compoundDrawables[2] != null
			) {
				// A touch counts as a hit on the icon when its x is within the icon's width of the
				// field's right edge; with right 1000 and a 48-pixel icon, that means rawX of 952
				// or more.
				if (motionEvent.rawX >= (requireView().findViewById<EditText>(R.id.search).right - requireView().findViewById<EditText>(
						R.id.search
					)
						.compoundDrawables[2].bounds.width())
				) {
					// Clearing the text runs the text listener, which reloads the list and sets
					// the icon again, so the icon must be removed afterwards on the next line.
					requireView().findViewById<EditText>(R.id.search).text.clear()
					requireView().findViewById<EditText>(R.id.search)
						.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
					return@setOnTouchListener true
				}
			}
			// Returning false lets the EditText handle the touch normally, for example for focus
			// and cursor placement.
			false
		}
	}


	/**
	 * The search field starts without the close icon, and the toolbar gets a 20-pixel left inset.
	 */
	private fun setMenu() {
		requireView().findViewById<EditText>(R.id.search)
			.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
		requireView().findViewById<Toolbar>(R.id.toolbar).setPadding(20, 0, 0, 0)
	}


	fun initAdapter() {
		requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
		requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
			LinearLayoutManager(context)
	}


	override fun onBackPressed() {
		viewModel.exitWithResult("")
	}

	/**
	 * Packs placeId under the "placeId" key that the lazy view model reads.
	 */
	data class PlaceSearchScreen(val placeId: String) : SupportAppScreen() {
		override fun getFragment() = PlaceSearchFragment().apply {
			arguments = bundleOf("placeId" to placeId)
		}
	}
}
