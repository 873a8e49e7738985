/*
 * Asks the user to confirm an order and passes the order details to the OrderConfirmationViewModel
 * when confirm is pressed, while the exit icon only dismisses. The comments always come from the
 * constructor. Whether payment, sum and savedCard are present decides which view model call is
 * made.
 */
package kg.kenguru.cart.ui.yourShoppingCart

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import kg.kenguru.cart.R
import kg.kenguru.cart.ui.orderConfirm.OrderConfirmationViewModel

class ConfirmCartDialog(
    val viewModel: OrderConfirmationViewModel,
    fragment: Fragment,
    private val comment: String,
    private val driverComment: String,
    private val payment: String?,
    private val sum: String?,
    private val savedCard: String?
) : AlertDialog(fragment.requireContext()), View.OnClickListener {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_confirm_dialog, null, false)
        view.findViewById<Button>(R.id.confirm_btn).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.exit).setOnClickListener(this)
        setView(view)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.exit -> dismiss()

            R.id.confirm_btn -> {

                // All three must be non-null for checkOrder to run. If any one is null, for
                // example only savedCard, confirmOrder runs with just the two comments.
                if (sum != null && payment != null && savedCard != null) {
                    viewModel.checkOrder(comment, driverComment, payment, sum, savedCard)
                } else viewModel.confirmOrder(comment, driverComment)

                dismiss()
            }


        }
    }
}
