/*
 * Shows the order sum and lets the user pay it or cancel. PayboxScreen writes the payment details
 * into the fragment's arguments, and the pay button passes them to PayboxViewModel.pay. The view
 * model's error event puts its message into the status view and a toast. Back, the toolbar's up
 * button and cancel all leave through the main router, not a flow router.
 */
package kg.kenguru.profile.ui.paybox

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kg.kenguru.core.BaseFragment
import kg.kenguru.profile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Card payment of an order through the Paybox gateway.
 * @see [PayboxViewModel]
 */
class PayboxFragment : BaseFragment(R.layout.fragment_paybox) {

    private val viewModel: PayboxViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        view.findViewById<TextView>(R.id.sum).text = getString(R.string.paybox_sum, args.getString("sum"))
        view.findViewById<View>(R.id.pay_btn).setOnClickListener {
            // The non-null assertions rely on PayboxScreen putting every string argument; a
            // fragment made without them throws when pay is tapped.
            viewModel.pay(
                args.getString("paymentSystem")!!, args.getString("sum")!!, args.getString("orderId")!!,
                args.getBoolean("isSaveCard"), args.getString("savedCardToken")!!
            )
        }
        view.findViewById<View>(R.id.cancel_btn).setOnClickListener { onBackPressed() }
        // error is backed by a SingleLiveEvent, so a message is shown once and not again when the
        // view is recreated and observes anew.
        viewModel.error.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.status).text = it
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

    class PayboxScreen(
        private val paymentSystem: String,
        private val sum: String,
        private val orderId: String,
        private val isSaveCard: Boolean,
        private val savedCardToken: String
    ) : SupportAppScreen() {
        override fun getFragment(): Fragment = PayboxFragment().apply {
            arguments = bundleOf(
                "paymentSystem" to paymentSystem,
                "sum" to sum,
                "orderId" to orderId,
                "isSaveCard" to isSaveCard,
                "savedCardToken" to savedCardToken
            )
        }
    }
}
