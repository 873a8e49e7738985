/*
 * Shows the screen that follows a processed order. Its return button switches the bottom
 * navigation to the feed tab and asks the view model to route home. Back presses exit through the
 * view model's main router. OrderProcessedScreen wraps the fragment so a router can open it.
 */
package kg.kenguru.cart.ui.orderProcessed

import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import kg.kenguru.cart.R
import kg.kenguru.core.BaseFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.terrakok.cicerone.android.support.SupportAppScreen

class OrderProcessedFragment : BaseFragment(R.layout.fragment_process_order) {


    private val viewModel by viewModel<OrderProcessedViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The feed tab is selected before routing, so the bottom bar matches the screen that
        // returnToHome opens.
        requireView().findViewById<Button>(R.id.return_btn).setOnClickListener {
            activity!!.findViewById<BottomNavigationView>(R.id.navigation)
                .selectedItemId = R.id.navigation_feed
           viewModel.returnToHome()
        }

    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }



    object OrderProcessedScreen : SupportAppScreen() {
        override fun getFragment(): Fragment = OrderProcessedFragment()
    }
}
