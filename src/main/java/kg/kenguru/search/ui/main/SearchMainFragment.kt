/*
 * Lists categories from SearchMainViewModel.items in a RecyclerView and forwards category taps and
 * the search box tap to the view model. Its events stream toggles the progress bar, its error
 * stream shows toasts, and back calls the view model's exit. The tab index comes from the
 * arguments SearchMainScreen writes.
 */
package kg.kenguru.search.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.BaseFragment
import kg.kenguru.search.R
import kg.kenguru.search.ui.search.category.CategoryAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * The search tab's home: the default tags, each opening its store list, and the search box that
 * opens the search tabs.
 */
class SearchMainFragment : BaseFragment(R.layout.search_main_fragment) {

    private val viewModel: SearchMainViewModel by viewModel()

    /**
     * Built with the fragment, before any view exists; the lambda reads viewModel only when a
     * category is tapped.
     */
    private val adapter = CategoryAdapter { viewModel.onCategoryClick(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SearchMainFragment.adapter
        }
        view.findViewById<View>(R.id.search).setOnClickListener {
            viewModel.onSearchClick(requireArguments().getInt("tab"))
        }
        viewModel.items.observe(viewLifecycleOwner) { adapter.updateItems(it) }
        viewModel.events.observe(viewLifecycleOwner) {
            // Only SHOW_PROGRESSBAR shows the bar; any other event hides it.
            view.findViewById<ProgressBar>(R.id.progress).visibility =
                if (it == SearchMainViewModel.SearchItems.SHOW_PROGRESSBAR) View.VISIBLE else View.GONE
        }
        viewModel.error.observe(viewLifecycleOwner) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        viewModel.exit()
    }

    class SearchMainScreen(val tab: Int) : SupportAppScreen() {
        override fun getFragment(): Fragment = SearchMainFragment().apply {
            arguments = bundleOf("tab" to tab)
        }
    }
}
