/*
 * Hosts the search tab's flow: it takes its navigator holder from the root Koin scope and lets
 * SearchFlowViewModel drive the flow router. The tab index and the reselected flag travel in the
 * arguments SearchFlowScreen writes. The view model gets the tab as its constructor parameter.
 */
package kg.kenguru.search.ui.flow

import android.os.Bundle
import androidx.core.os.bundleOf
import kg.kenguru.FlowFragment
import kg.kenguru.core.CR_SEARCH_HOLDER
import kg.kenguru.search.R
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppScreen

class SearchFlowFragment : FlowFragment(R.layout.flow_fragment) {

    override val navigatorHolder: NavigatorHolder by lazy {
        getKoin().rootScope.get(named(CR_SEARCH_HOLDER))
    }

    private val viewModel: SearchFlowViewModel by viewModel { parametersOf(requireArguments().getInt("tab")) }

    /**
     * Lives in the fragment instance, so it survives view recreation but starts false again for a
     * new fragment instance.
     */
    private var created = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first creation opens the search home; a later one resets it only when the tab was
        // reselected.
        if (!created) {
            viewModel.start()
        } else if (requireArguments().getBoolean("reselected", false)) {
            viewModel.reselected()
        }
        created = true
    }

    override fun onExit() {
        viewModel.exit()
    }

    /**
     * A data class, so two screens with the same flags compare equal.
     */
    data class SearchFlowScreen(val reselected: Boolean = false, val tab: Int = 0) : SupportAppScreen() {
        override fun getFragment() = SearchFlowFragment().apply {
            arguments = bundleOf("reselected" to reselected, "tab" to tab)
        }
    }
}
