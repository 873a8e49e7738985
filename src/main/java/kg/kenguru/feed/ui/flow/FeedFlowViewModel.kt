/*
 * Moves the feed flow between screens through a router taken lazily from Koin's root scope under
 * the feed router qualifier.
 */
package kg.kenguru.feed.ui.flow

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_FEED_ROUTER
import kg.kenguru.core.navigation.KNRouter
import org.koin.core.qualifier.named

class FeedFlowViewModel : BaseViewModel() {
    private val qualifier = named(CR_FEED_ROUTER)
    private val rootScope = getKoin().rootScope
    override val router: KNRouter by lazy {
        rootScope.get(KNRouter::class, qualifier, null)
    }

    fun start() {
        router.replaceScreen(screens.feed())
    }

    /**
     * Unlike start, clears the back stack so the feed becomes the only screen.
     */
    fun reselected() {
        router.newRootScreen(screens.feed())
    }

    override fun exit() {
        router.finishFlow()
    }
}
