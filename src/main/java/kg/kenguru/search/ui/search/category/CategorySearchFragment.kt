/*
 * Screen that lists search tags under a progress spinner and forwards search queries and taps to
 * CategorySearchViewModel. Observers are attached in onActivityCreated against the view lifecycle.
 * The state stream drives the spinner, the error stream shows toasts, and two tag streams feed the
 * adapter. Tag taps go straight from the adapter to the view model, which handles navigation.
 */
package kg.kenguru.search.ui.search.category

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.search.R
import kg.kenguru.search.ui.search.ItemClickListener

import org.koin.androidx.viewmodel.ext.android.viewModel

class CategorySearchFragment: BaseFragment(R.layout.search_category_fragment),ItemClickListener  {
    companion object {
        fun newInstance(): CategorySearchFragment {
            return CategorySearchFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }

    }

    private val viewModel: CategorySearchViewModel by viewModel()
    /**
     * Built with the fragment. The lambda only reads viewModel when a tag is tapped, which is when
     * the delegate resolves it.
     */
    private val adapter = CategoryAdapter { viewModel.onCategoryClick(it) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindAdapter()
        // On a failed load, the view model sets error and then ERROR. This toast and the one in
        // errorScreen can therefore appear one after the other.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                State.LOADING -> loadingScreen()
                State.DATA -> dataScreen()
                State.ERROR -> errorScreen()
            }
        })

        // The first load replaces the list. tagItems may carry null, which addItems treats as an
        // empty list.
        viewModel.tagItems.observe(viewLifecycleOwner, Observer {
            adapter.addItems(it)
        })
        viewModel.updateTagItems.observe(viewLifecycleOwner, Observer {
            adapter.updateItems(it)
        })
    }

    /**
     * Queries are dropped while the fragment is not visible, so a hidden page does not reload its
     * tags.
     */
    override fun onItemSearch(query: String) {
        if(isVisible)
        viewModel.search(query)
    }

    private fun bindAdapter() {
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun loadingScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

    }

    private fun errorScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        Toast.makeText(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
    }

    private fun dataScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    override fun onBackPressed() {
        viewModel.exit()
    }
}
