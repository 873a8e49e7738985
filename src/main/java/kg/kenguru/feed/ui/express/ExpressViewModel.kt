/*
 * Keeps navigation for the express screen and holds a feed repository passed in through the
 * constructor.
 */
package kg.kenguru.feed.ui.express

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_FEED_ROUTER
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.feed.repository.FeedRepository
import org.koin.core.inject
import org.koin.core.qualifier.named

class ExpressViewModel(
    private val repo: FeedRepository
): BaseViewModel() {
    /**
     * Resolved lazily from Koin by the CR_FEED_ROUTER qualifier.
     */
    override val router: KNRouter by inject(named(CR_FEED_ROUTER))

    override fun exit() {
       router.exit()
    }
}
