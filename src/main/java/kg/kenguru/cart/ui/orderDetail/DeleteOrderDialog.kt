/*
 * Shows a confirmation dialog for deleting one order: the init block inflates the layout and sends
 * clicks on the delete button and the close icon to onClick, which either asks the view model to
 * delete the order and then dismisses, or only dismisses.
 */
package kg.kenguru.cart.ui.orderDetail

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import kg.kenguru.cart.R

/**
 * The fragment must be attached when this is built, because its context is force-unwrapped here.
 */
class DeleteOrderDialog(
    val orderId: String,
    val viewModel: OrderDetailViewModel,
    val fragment: OrderDetailFragment
) : AlertDialog(fragment.context!!), View.OnClickListener {

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_delete_dialog, null, false)
        view.findViewById<Button>(R.id.delete_order).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.exit).setOnClickListener(this)
        setView(view)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.delete_order -> {
                viewModel.deleteOrder(orderId)
                dismiss()
            }
            R.id.exit -> {
                dismiss()
            }
        }
    }
}
