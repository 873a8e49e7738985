/*
 * Hosts the payment method list screen: it wires the toolbar back button, shows a progress bar
 * while the view model loads, toasts error messages and fills the adapter when methods arrive.
 * Before handing the list over, it marks one item as selected, using the title the adapter stored
 * earlier in the "store" preferences. The adapter's callback then either routes to the saved card
 * screen or exits.
 */
package kg.kenguru.payment_methods.ui.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.payment_methods.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class PaymentMethodsFragment :
    BaseFragment(R.layout.payment_methods_fragment) {

    /**
     * Resolved lazily through Koin on first use in onActivityCreated, so the view model and its
     * load request are created only once the view exists.
     */
    private val viewModel by lazy { getViewModel<PaymentMethodsViewModel>() }
    private val adapter: PaymentMethodAdapter = PaymentMethodAdapter()

    object PaymentMethodsScreen : SupportAppScreen() {
        override fun getFragment(): Fragment = PaymentMethodsFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        val sharedPrefs: SharedPreferences =
            requireContext().getSharedPreferences("store", Context.MODE_PRIVATE)
        // Read once here, so the title stays fixed at the value stored when the screen opened.
        val name = sharedPrefs.getString("payment_method_title", "")

        viewModel.error.observe(viewLifecycleOwner) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                State.LOADING -> {
                    requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
                }
                State.DATA -> {
                    requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                }
                State.ERROR -> {
                    requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                }
                else -> Unit
            }
        }
        viewModel.paymentMethod.observe(viewLifecycleOwner) {
            // Preselect the stored method if any, otherwise the first one
            if (!name.isNullOrEmpty()) {
                it.forEach {
                    if (it.title == name && it.active) {
                        it.selected = true
                    }
                }
            } else {
                it.firstOrNull()?.selected = true
            }
            adapter.updateItems(it) {
                // Items with exactly this title open the saved card screen; any other selection
                // just closes this screen.
                if (it.title == "Банковская карта") {
                    viewModel.routeToSavedCardFragment()
                } else {
                    onBackPressed()
                }
            }
        }
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }
}
