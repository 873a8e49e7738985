/*
 * Bottom-anchored dialog that shows one dish with a quantity picker and hands the dish and chosen
 * quantity to a listener. The quantity starts at 1; the increase and decrease buttons change it
 * and refresh the count text. The add button passes the dish and count to the listener and closes
 * the dialog. The price shows either the plain price or the old price struck through with the
 * discounted one, depending on whether a discount price is present. A single click handler serves
 * all three buttons by checking the view id.
 */
package kg.kenguru.search.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.core.toHtml
import kg.kenguru.model.SearchDishItem
import kg.kenguru.search.R
import kg.kenguru.search.ui.search.dish.OnDishClickListener

class AddDishDialog(
    val listener: OnDishClickListener<SearchDishItem>,
    val item: SearchDishItem,
    context: Context
) : AlertDialog(context, R.style.CategoryDialogTheme), View.OnClickListener {

    /**
     * Current quantity; the decrease button never takes it below 1.
     */
    var count: Int = 1
    val view: View =
        LayoutInflater.from(context).inflate(R.layout.layout_add_dish_dialog, null, false)
    val name: TextView = view.findViewById(R.id.dish_name)
    val desc: TextView = view.findViewById(R.id.descr_dish)
    val image: SimpleDraweeView = view.findViewById(R.id.dish_image)
    val price: TextView = view.findViewById(R.id.price)
    val countTv: TextView = view.findViewById(R.id.count)
    val increase: ImageView = view.findViewById(R.id.increase_count)
    val decrease: ImageView = view.findViewById(R.id.decrease_count)
    val addBtn: Button = view.findViewById(R.id.add_btn)

    init {
        increase.setOnClickListener(this)
        decrease.setOnClickListener(this)
        addBtn.setOnClickListener(this)
        name.text = item.name
        desc.text = item.description
        // The description view is hidden entirely when there is no text to show.
        desc.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        image.setImageURI(item.imageUrl)
        // An empty discount price means no discount, so only the regular price is formatted.
        if (item.price_with_discount.isEmpty()) {
            price.text = view.context!!.getString(R.string.total_price_content, item.price)
                .toHtml() as SpannableStringBuilder
        } else {
            price.text = (view.context!!.getString(R.string.total_discount_price_content, item.price, item.price_with_discount)
                .toHtml() as SpannableStringBuilder)
                .apply {
                    // Strikes out the old price, the first N characters of the rendered text, where
                    // N is the length of price. For example, "150" strikes characters 0 to 2.
                    setSpan(StrikethroughSpan(), 0, item.price.length, 0)
                }
        }
        countTv.text = count.toString()
        // Pins the dialog to the bottom edge at full width, with a rounded background.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setBackgroundDrawableResource(R.drawable.add_dish_dialog_rounded_corner)
        }

        // Uses the inflated layout, already filled in above, as the dialog's content.
        setView(view)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.decrease_count -> {
                // At 1 the decrease is ignored; for example, two taps from 2 give 1, then 1 again.
                if (count > 1) count--
                countTv.text = count.toString()
            }
            R.id.increase_count -> {
                count += 1
                countTv.text = count.toString()
            }
            R.id.add_btn -> {
                if (count != 0) {
                    // Passes the dish and chosen quantity to the listener before closing the
                    // dialog.
                    listener.onItemClick(item, count)
                    dismiss()
                }
            }
        }
    }

}
