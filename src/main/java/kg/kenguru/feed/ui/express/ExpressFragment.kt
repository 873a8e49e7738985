/*
 * Hosts the express screen, where a Koin-provided view model handles the back press and a nested
 * Cicerone screen object builds new instances.
 */
package kg.kenguru.feed.ui.express

import kg.kenguru.core.BaseFragment
import kg.kenguru.feed.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class ExpressFragment : BaseFragment(R.layout.fragment_express) {

    private val viewModel by viewModel<ExpressViewModel>()

    /**
     * Back handling goes through the view model so the feed router performs the exit.
     */
    override fun onBackPressed() {
        viewModel.exit()
    }


    object ExpressScreen : SupportAppScreen() {
        override fun getFragment(): ExpressFragment {
            return ExpressFragment()
        }
    }
}
