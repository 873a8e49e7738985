/*
 * Hosts the app's main screen: a bottom navigation bar with four tabs whose selections go to
 * MainViewModel, which opens each tab's flow in the child container through the Cicerone
 * navigator. The view model feeds back through LiveData to show an update dialog and the cart and
 * profile badges. The profile count is also saved to shared preferences. On resume the fragment
 * asks the view model to reload cart and active orders, and on back it syncs the checked tab with
 * whatever screen ends up on top, exiting when none is left.
 */
package kg.kenguru.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import kg.kenguru.FlowFragment
import kg.kenguru.R
import kg.kenguru.cart.ui.flow.ShoppingCartFlowFragment
import kg.kenguru.core.CR_MAIN_HOLDER
import kg.kenguru.feed.ui.flow.FeedFlowFragment
import kg.kenguru.profile.ui.flow.ProfileFlowFragment
import kg.kenguru.search.ui.flow.SearchFlowFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppScreen
import ru.terrakok.cicerone.commands.Command

class MainFlowFragment : FlowFragment(R.layout.flow_fragment_main) {

    /**
     * The qualifier picks the holder bound to the main router, so navigation commands from
     * MainViewModel reach this fragment's navigator.
     */
    override val navigatorHolder: NavigatorHolder by inject(named(CR_MAIN_HOLDER))

    /**
     * Lazy because requireActivity() and childFragmentManager are only usable once the fragment is
     * attached; tab flows are placed in R.id.container as child fragments.
     */
    override val navigator by lazy {
        object : MainNavigator(
            requireActivity(),
            childFragmentManager,
            R.id.container
        ) {
            // No custom setup (animations etc.) for tab transactions
            override fun setupFragmentTransaction(
                command: Command,
                currentFragment: Fragment?,
                nextFragment: Fragment?,
                fragmentTransaction: FragmentTransaction
            ) {
            }
        }
    }

    private val viewModel: MainViewModel by viewModel()
    private lateinit var preferences: SharedPreferences


    /**
     * Returning true marks the tapped item as selected; an unknown id returns false, so the bar
     * keeps its previous selection.
     */
    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_feed -> viewModel.openFeed()
                R.id.navigation_search -> viewModel.openSearch()
                R.id.navigation_shopping_cart -> viewModel.openShoppingCart()
                R.id.navigation_profile -> viewModel.openProfile()
                else -> return@OnNavigationItemSelectedListener false
            }
            true
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, not on each view recreation; a fragment restored with
        // its saved state keeps its restored tab.
        if (savedInstanceState == null) viewModel.start()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        requireView().findViewById<BottomNavigationView>(R.id.navigation)
            .setOnNavigationItemSelectedListener(
                onNavigationItemSelectedListener
            )

        // Re-selecting a tab reopens its flow with a forced refresh
        requireView().findViewById<BottomNavigationView>(R.id.navigation)
            .setOnNavigationItemReselectedListener {
                when (it.itemId) {
                    R.id.navigation_feed -> viewModel.openFeed(reselected = true)
                    R.id.navigation_search -> viewModel.openSearch(reselected = true)
                    R.id.navigation_shopping_cart -> viewModel.openShoppingCart(reselected = true)
                    R.id.navigation_profile -> viewModel.openProfile(reselected = true)
                }
            }

        // Only a true value opens the dialog, so posting false never closes or reopens it.
        viewModel.showAlert.observe(viewLifecycleOwner, Observer {
            if (it)
                showUpdateDialog()
        })

        // Both badges are driven by view-model LiveData tied to the view lifecycle, so they stop
        // updating when the view is destroyed.
        viewModel.showCount.observe(viewLifecycleOwner, Observer { setCountNotification(count = it) })
        viewModel.showActiveOrderCount.observe(
            viewLifecycleOwner,
            Observer { profileBadge(it) })

        // Assigned here rather than at declaration because a context is needed; profileBadge
        // relies on it, and LiveData delivers to viewLifecycleOwner only after it is started,
        // which follows this method.
        preferences = requireContext().getSharedPreferences("store", Context.MODE_PRIVATE)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so counts changed on other screens reach the badges when the user
        // returns.
        viewModel.getCart()
        getActiveOrders()
    }

    private fun showUpdateDialog() {
        // Not cancelable, so the user has to pick one of the two buttons; the negative button
        // opens the store page with an ACTION_VIEW intent, and the dialog appears each time
        // showAlert emits true.
        AlertDialog.Builder(requireContext())
            .setTitle("Приложение устарело")
            .setMessage("необходимо обновление приложения")
            .setCancelable(false)
            .setPositiveButton("Позже") { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .setNegativeButton("Обновить") { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")
                startActivity(intent)
            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    /**
     * getOrCreateBadge reuses the existing badge, so repeated calls only update it; a count of 0
     * hides the badge instead of showing the number.
     */
    private fun setCountNotification(count: Int) {
        val badge =
            requireView().findViewById<BottomNavigationView>(R.id.navigation)?.getOrCreateBadge(
                R.id.navigation_shopping_cart
            )
        badge?.number = count
        badge?.isVisible = count > 0

    }

    private fun profileBadge(count: Int) {

        val badge =
            requireView().findViewById<BottomNavigationView>(R.id.navigation)?.getOrCreateBadge(
                R.id.navigation_profile
            )
        badge?.number = count
        badge?.isVisible = count > 0
        // Persists the latest active-order count under "active_order" in the "store" preferences,
        // even when it is 0.
        preferences.edit()
            .putInt("active_order", count)
            .apply()
    }


    override fun getActiveOrders() {
        viewModel.getActiveOrders()
    }



    override fun onBackPressed() {
        // A nested flow handles back inside its own stack first; otherwise the main navigator pops
        // a tab flow.
        if (currentFragment is FlowFragment) (currentFragment as? FlowFragment)?.onBackPressed()
        else super.onBackPressed()
        // Keep the bottom navigation in sync with the screen now on top
        when (navigator.topScreenName()) {
            SearchFlowFragment.SearchFlowScreen().screenKey -> {
                requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(1)
                    .setChecked(true)
            }
            ShoppingCartFlowFragment.ShoppingCartFlowScreen().screenKey -> {
                requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(2)
                    .setChecked(true)
            }
            ProfileFlowFragment.ProfileFlowScreen().screenKey -> {
                requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(3)
                    .setChecked(true)
            }
            FeedFlowFragment.FeedFlowScreen().screenKey -> {
                requireView().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0)
                    .setChecked(true)
            }
            // A null top screen means the stack is empty, so the whole main flow is left.
            null -> onExit()
        }
    }

    override fun onExit() {
        viewModel.onExit()
    }



    /**
     * Screen handed to a Cicerone router; each navigation to it builds a fresh MainFlowFragment.
     */
    class MainScreenFlow : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return MainFlowFragment()
        }
    }

}
