/*
 * Asks the user to confirm emptying the cart, with the cancel button and the exit icon both routed
 * to this dialog's onClick. The cancel button calls cleanCart only when the view model is a
 * YourShoppingCartViewModel or an OrderConfirmationViewModel. Any other BaseViewModel just closes
 * the dialog.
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
import kg.kenguru.core.BaseViewModel

class CleanCartConfirmDialog(
    val viewModel: BaseViewModel,
    fragment: Fragment
) :
    AlertDialog(fragment.context!!),
    View.OnClickListener {

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_cancel_dialog, null, false)
        view.findViewById<Button>(R.id.cancel_btn).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.exit).setOnClickListener(this)
        setView(view)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.exit -> dismiss()

            R.id.cancel_btn -> {

                // Each check smart-casts viewModel so that cleanCart resolves on that type, and
                // the two checks run independently.
                if (viewModel is YourShoppingCartViewModel)
                    viewModel.cleanCart()

                if (viewModel is OrderConfirmationViewModel)
                    viewModel.cleanCart()


                dismiss()
            }


        }
    }

}
