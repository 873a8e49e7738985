/*
 * Puts the cart and history pages in a pager tied to the tab layout and opens it on the tab from
 * the screen's arguments. Back leaves through the main router.
 */
package kg.kenguru.cart.ui.core

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import kg.kenguru.cart.R
import kg.kenguru.cart.ui.orderHistory.OrderHistoryFragment
import kg.kenguru.cart.ui.yourShoppingCart.YourShoppingCartFragment
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.view.LockViewPager
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * The cart with two tabs: 0 is the cart itself, 1 the order history.
 */
class ShoppingCartFragment : BaseFragment(R.layout.fragment_shopping_cart) {

    private val viewModel: ShoppingCartViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<LockViewPager>(R.id.viewPager)
        // The child manager keeps the pages owned by this fragment. With this behavior only the
        // visible page is resumed, and the other stays started.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // Any position other than 0 gives the history page; getCount keeps positions to 0 and
            // 1.
            override fun getItem(position: Int): Fragment =
                if (position == 0) YourShoppingCartFragment() else OrderHistoryFragment()

            override fun getCount() = 2

            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.title_shopping_cart else R.string.profile_history)
        }
        // requireArguments throws if the fragment has no arguments. A bundle without "tab" reads
        // as 0, the cart page.
        pager.currentItem = requireArguments().getInt("tab")
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)
    }

    /**
     * Uses the main router rather than the view model's default app router, so the pop happens on
     * the main navigation stack.
     */
    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

    /**
     * tab travels in the fragment's arguments, so it is restored when the fragment is recreated.
     */
    class ShoppingCartScreen(val tab: Int) : SupportAppScreen() {
        override fun getFragment(): Fragment = ShoppingCartFragment().apply {
            arguments = bundleOf("tab" to tab)
        }
    }
}
