/*
 * Shows the search screen: a toolbar, a query field and a pager whose tabs come from
 * SearchTabAdapter. Typing is debounced by 500 ms. The trimmed text then goes to each tab fragment
 * that implements ItemClickListener, and a clear icon appears. Tapping that icon empties the field
 * and removes the icon. The "ciceroneContainer" and "tab" arguments, set by SearchItemScreen,
 * choose the view model's container and the starting page.
 */
package kg.kenguru.search.ui.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.onTextChanged
import kg.kenguru.search.R

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.terrakok.cicerone.android.support.SupportAppScreen

class SearchItemFragment : BaseFragment(R.layout.search_fragment_search) {

    /**
     * The container argument is required, and a missing one throws when the view model is first
     * used.
     */
    private val viewModel: SearchViewModel by viewModel {
        parametersOf(requireArguments().getString("ciceroneContainer")!!)
    }

    var searchTabAdapter: SearchTabAdapter? = null
    var handler: Handler? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setMenu()

        // Uses the child fragment manager, where the adapter looks for tab fragments restored
        // after a view re-creation.
        searchTabAdapter = SearchTabAdapter(requireContext().resources, childFragmentManager, lifecycle)
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = searchTabAdapter

        requireView().findViewById<ViewPager2>(R.id.viewPager).apply {
            // Falls back to the first page when no "tab" argument was given.
            setCurrentItem(arguments?.getInt("tab") ?: 0)
        }

        // Titles are indexed by pager position, so they must line up with the adapter's tab list.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tabLayout),
            requireView().findViewById<ViewPager2>(R.id.viewPager)
        ) { tab, position ->
            tab.text = searchTabAdapter!!.titles[position]
        }.attach()

        // Tapping the trailing clear icon empties the query
        requireView().findViewById<EditText>(R.id.search).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right-hand drawable, which is set only while
                // the clear icon is shown.
                if (requireView().findViewById<EditText>(R.id.search).compoundDrawables[2] != null) {
                    // A touch counts as hitting the icon when its x lies within the icon's width
                    // of the field's right edge. For example, with right 1000 and an icon width of
                    // 48, any x of 952 or more matches.
                    if (event.rawX >= requireView().findViewById<EditText>(R.id.search).right - requireView()
                            .findViewById<EditText>(R.id.search).compoundDrawables[2].bounds.width()
                    ) {
                        requireView().findViewById<EditText>(R.id.search).text.clear()
                        requireView().findViewById<EditText>(R.id.search).setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null, null
                        )
                        // Consuming the up event stops the field from also treating it as an
                        // ordinary tap. All other touches return false and keep the normal
                        // behaviour.
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }

        try {
            // Debounce typing before passing the query to every tab
            requireView().findViewById<EditText>(R.id.search).onTextChanged { t ->
                handler?.removeCallbacksAndMessages(null)
                // The previous handler's pending post is cancelled first, so only a change
                // followed by 500 ms of quiet is sent. Three letters typed 100 ms apart produce a
                // single query holding all three.
                handler = Handler(Looper.getMainLooper())
                handler?.postDelayed({
                    // These are the same instances the pager displays, so the query also reaches
                    // tabs that are not currently visible.
                    searchTabAdapter!!.tabList.forEach {
                        // Each tab is wrapped separately, so one tab throwing does not stop the
                        // others from getting the query.
                        try {
                            if (it is ItemClickListener) {
                                it.onItemSearch(t.toString().trim())
                                // Puts the clear icon in place after a dispatch, which the touch
                                // listener above then detects.
                                requireView().findViewById<EditText>(R.id.search).setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black),
                                    null
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, 500)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back is routed through the view model instead of the default fragment back stack.
        viewModel.exit()
    }

    /**
     * The field starts without the clear icon until the first debounced change.
     */
    private fun setMenu() {
        requireView().findViewById<EditText>(R.id.search).setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            null,
            null
        )
        requireView().findViewById<Toolbar>(R.id.toolbar).setPadding(20, 0, 0, 0)
    }

    data class SearchItemScreen(
        val ciceroneContainer: String,
        val tab: Int
    ) : SupportAppScreen() {
        override fun getFragment(): SearchItemFragment {
            return SearchItemFragment().apply {
                // These keys must match the ones the fragment reads for the view model parameter
                // and the starting page.
                arguments = bundleOf(
                    "ciceroneContainer" to ciceroneContainer,
                    "tab" to tab,
                )
            }
        }
    }
}
