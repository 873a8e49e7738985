/*
 * Gives a screen a view model whose router is fetched lazily from the root Koin scope, using the
 * container name passed in as the qualifier.
 */
package kg.kenguru.search.ui.search

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.navigation.KNRouter

import org.koin.core.qualifier.named

class SearchViewModel(private val ciceroneContainer: String) : BaseViewModel() {

    private val rootScope = getKoin().rootScope

    private val qualifier = named(ciceroneContainer)
    override val router: KNRouter by lazy {
        rootScope.get<KNRouter>(qualifier = qualifier)
    }

}
