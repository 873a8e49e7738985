/*
 * Shows a paged list of past orders and connects it to OrderHistoryViewModel through LiveData
 * observers tied to the view lifecycle. The view model drives the adapter in three ways:
 * firstItems replaces the list, items appends later pages, and deletedOrderPosition removes a row.
 * A scroll listener that loads more pages is attached once a full first page arrives. It is
 * removed when the view model sends REMOVE_SCROLL, and recyclerViewListener keeps the fragment in
 * step with that. Errors appear as toasts, and the LOADING state shows a blocking dialog.
 */
package kg.kenguru.cart.ui.orderHistory

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kg.kenguru.cart.R
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.State
import kg.kenguru.core.initScroll
import kg.kenguru.core.view.SwipeToDeleteCallback
import kg.kenguru.core.view.VerticalSpaceItemDecoration
import kg.kenguru.model.Cart
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class OrderHistoryFragment : BaseFragment(R.layout.fragment_orders_history) {

    /**
     * Screen key for the Cicerone router; each navigation to it builds a new fragment instance.
     */
    object OrderHistoryScreen : SupportAppScreen() {
        override fun getFragment() = OrderHistoryFragment()
    }

    private val viewModel: OrderHistoryViewModel by viewModel()

    private lateinit var recyclerView: RecyclerView
    /**
     * Holds the paging listener while it is attached; null means paging is inactive, which the
     * firstItems observer checks before attaching again.
     */
    private var recyclerViewListener: RecyclerView.OnScrollListener? = null

    /**
     * A click on an order only forwards it to the view model, which decides what happens next.
     */
    val adapter = OrderHistoryAdapter(listener = { viewModel.clickOrderDetail(it) })
    /**
     * Lazy so that requireContext is not called before the fragment is attached.
     */
    private val loadingDialog by lazy { LoadingDialog(requireContext()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.error.observe(viewLifecycleOwner) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        // Any other state leaves the dialog as it is.
        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                State.LOADING -> loadingDialog.show()
                State.ERROR, State.DATA -> loadingDialog.dismiss()
                else -> {}
            }
        }

        viewModel.deletedOrderPosition.observe(viewLifecycleOwner) {
            adapter.removeItem(it)
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            viewModel.mainRouter.exit()
        }

        recyclerView = view.findViewById(R.id.list)
        recyclerView.addItemDecoration(VerticalSpaceItemDecoration(20))
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Appends pages after the first; the firstItems observer below replaces the whole list
        // instead.
        viewModel.items.observe(viewLifecycleOwner, Observer {
            adapter.addItems(it)
        })
        viewModel.firstItems.observe(viewLifecycleOwner, Observer {
            // Attach paging only once, and only when the first page is full
            if (recyclerViewListener == null && it.size >= viewModel.limit) {
                recyclerViewListener = recyclerView.initScroll {
                    viewModel.loadMore()
                }
            }
            adapter.updateItems(it)
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.refresh()
            // The pull indicator is hidden at once rather than after the reload finishes.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }

        handleEvents()
    }

    private fun enableSwipeToDelete() {
        val swipeToDeleteCallback: SwipeToDeleteCallback =
            object : SwipeToDeleteCallback(requireContext()) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    val position = viewHolder.adapterPosition
                    viewModel.deleteOrder((adapter.getItem(position) as Cart).id, position)
                    adapter.notifyItemChanged(position)
                }
            }

        val itemTouchhelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchhelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Maps view model events onto the adapter's progress indicator and the paging listener.
     */
    private fun handleEvents() {
        viewModel.events.observe(viewLifecycleOwner) {
            when (it) {
                OrderHistoryViewModel.OrderHistoryEvents.SHOW_PROGRESSBAR -> adapter.showProgressbar()
                OrderHistoryViewModel.OrderHistoryEvents.HIDE_PROGRESSBAR -> adapter.hideProgressbar()
                OrderHistoryViewModel.OrderHistoryEvents.REMOVE_SCROLL -> recyclerViewListener?.let { listener ->
                    recyclerView.removeOnScrollListener(
                        listener
                    )
                    // Cleared, so a refresh can attach paging again
                    recyclerViewListener = null
                }
                else -> {}
            }
        }
    }

    /**
     * Back navigation is handed to the view model.
     */
    override fun onBackPressed() {
        viewModel.exit()
    }
}
