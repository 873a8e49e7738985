/*
 * Bottom-anchored dialog that shows one dish's name and price and lets the user pick a quantity
 * before passing the dish and that quantity to a listener. The constructor inflates the layout,
 * fills in the text, routes all three buttons to the dialog's own onClick and sizes the window to
 * full width at the bottom. onClick then changes the shared count field and keeps countTv in step
 * with it. The add button calls listener.onItemClick(item, count) and then closes the dialog.
 */
package kg.kenguru.favorites.ui.dishSearch

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kg.kenguru.core.toHtml
import kg.kenguru.favorites.R
import kg.kenguru.model.SearchDishItem

internal class AddDishDialog(val listener: OnDishClickListener<SearchDishItem>,
                             val item: SearchDishItem,
                             context: Context) : AlertDialog(context, R.style.CategoryDialogTheme), View.OnClickListener {
    val view: View = LayoutInflater.from(context).inflate(R.layout.layout_add_dish_dialog, null, false)
    val name: TextView = view.findViewById(R.id.dish_name)
    val price: TextView = view.findViewById(R.id.price)
    val countTv: TextView = view.findViewById(R.id.count)
    val increase: ImageView = view.findViewById(R.id.increase_count)
    val decrease: ImageView = view.findViewById(R.id.decrease_count)
    val addBtn: Button = view.findViewById(R.id.add_btn)
    /**
     * Quantity shown in countTv; it starts at 1, and the decrease button never takes it below 1.
     */
    var count = 1

    init {
        increase.setOnClickListener(this)
        decrease.setOnClickListener(this)
        addBtn.setOnClickListener(this)

        name.text = item.name

        // When there is no discounted price, only item.price is shown; otherwise both prices are
        // formatted into one string and the old price is struck through.
        when {
            item.price_with_discount.isEmpty() -> {
                price.text = view.context!!.getString(R.string.total_price_content, item.price).toHtml() as SpannableStringBuilder
            }
            else -> {
                val text = view.context!!.getString(R.string.total_discount_price_content, item.price, item.price_with_discount).toHtml() as SpannableStringBuilder
                // Strikes through characters 0 until item.price.length of the rendered text, e.g.
                // the first 3 characters for a price of "250".
                text.setSpan(StrikethroughSpan(), 0, item.price.length, 0)
                price.text = text
            }
        }

        countTv.text = count.toString()

        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.add_dish_dialog_rounded_corner)
        }
        setView(view)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            decrease.id -> {
                // Stops at 1: pressing decrease when the count is 1 leaves it at 1, and the label
                // is still rewritten.
                if (count > 1) {
                    count--
                }
                countTv.text = count.toString()
            }
            increase.id -> {
                // Pre-increment, so the label shows the new value: a count of 1 becomes 2 and "2"
                // is displayed.
                countTv.text = (++count).toString()
            }
            addBtn.id -> {
                if (count != 0) {
                    listener.onItemClick(item, count)
                    dismiss()
                }
            }
        }
    }
}
