/*
 * A bottom sheet that lists active orders in a horizontal row. The cart list passes straight into
 * an ActiveOrderAdapter. Tapping a card closes the sheet and opens that order's detail through the
 * owning FeedFragment.
 */
package kg.kenguru.feed.ui.feed

import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kg.kenguru.feed.R
import kg.kenguru.model.Cart

class ActiveOrderDialog(
    fragment: FeedFragment,
    list: List<Cart>?
) : BottomSheetDialog(fragment.requireContext(), R.style.BottomSheetDialog1),
    View.OnClickListener {

    /**
     * Dismisses before navigating, so the sheet is not left over the detail screen.
     */
    private val adapter = ActiveOrderAdapter(
        listener = {
            this@ActiveOrderDialog.dismiss()
            fragment.clickOrderDetail(it)
        }
    )
    private lateinit var recyclerView: RecyclerView
    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_active_order_dialog, null, false)
        // A tap on the sheet's root view, outside the cards, reaches onClick and closes the
        // dialog.
        view.setOnClickListener(this)
        recyclerView = view.findViewById(R.id.list)
        recyclerView.adapter = adapter
        val manager = LinearLayoutManager(context).apply {
            this.orientation = LinearLayoutManager.HORIZONTAL
        }
        recyclerView.layoutManager = manager
        // Items are added after the adapter and layout manager are attached.
        adapter.addItems(list)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(view)
    }

    override fun onClick(v: View?) {
        dismiss()
    }
}
