/*
 * Drives the search flow's router: start swaps in the search home for tab, reselected clears the
 * stack down to it, and exit leaves through the parent router.
 */
package kg.kenguru.search.ui.flow

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_SEARCH_ROUTER
import kg.kenguru.core.navigation.KNRouter
import org.koin.core.inject
import org.koin.core.qualifier.named

class SearchFlowViewModel(private val tab: Int) : BaseViewModel() {
    override val router: KNRouter by inject(named(CR_SEARCH_ROUTER))

    fun start() {
        router.replaceScreen(screens.searchMain(tab))
    }

    fun reselected() {
        router.newRootScreen(screens.searchMain(tab))
    }

    override fun exit() {
        router.finishFlow()
    }
}
