/*
 * Hosts the shopping cart navigation flow, taking its navigator holder from Koin's root scope by a
 * named qualifier and passing lifecycle events to its view model. On the first activity creation
 * the view model opens the cart screen. On later ones it resets to the cart root only when the
 * "reselected" argument is true. ShoppingCartFlowScreen builds the fragment carrying that flag.
 */
package kg.kenguru.cart.ui.flow

import android.os.Bundle

import androidx.core.os.bundleOf

import kg.kenguru.FlowFragment
import kg.kenguru.cart.R
import kg.kenguru.core.CR_SHOPPING_CART_HOLDER

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named

import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppScreen

class ShoppingCartFlowFragment : FlowFragment(R.layout.flow_fragment) {

    override val navigatorHolder: NavigatorHolder by lazy {
        getKoin().rootScope.get(named(CR_SHOPPING_CART_HOLDER))
    }

    private val viewModel: ShoppingCartFlowViewModel by lazy {
        getViewModel()
    }

    /**
     * Held on the fragment instance, so it stays true across view recreation but starts false for
     * each new instance.
     */
    private var created = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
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

    data class ShoppingCartFlowScreen(val reselected: Boolean = false) : SupportAppScreen() {
        override fun getFragment(): ShoppingCartFlowFragment {
            val fragment = ShoppingCartFlowFragment()
            fragment.arguments = bundleOf("reselected" to reselected)
            return fragment
        }
    }
}
