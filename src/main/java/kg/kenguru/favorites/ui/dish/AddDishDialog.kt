/*
 * A bottom-anchored dialog that shows one dish with its name, optional description, image and
 * price, and lets the user pick a quantity. It passes the dish and the quantity to the listener's
 * onItemAddToCart. All views come from one inflated layout and are filled in init before setView.
 * onClick routes the three buttons by view id.
 */
package kg.kenguru.favorites.ui.dish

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
import kg.kenguru.favorites.R
import kg.kenguru.model.ItemDish

class AddDishDialog(
    val listener: OnDishItemClickListener,
    val item: ItemDish,
    context: Context
) : AlertDialog(context, R.style.CategoryDialogTheme), View.OnClickListener {

    /**
     * The chosen quantity starts at 1, and decrease never takes it below 1, so it stays at least
     * 1.
     */
    var count = 1

    val view: View = LayoutInflater.from(context)
        .inflate(R.layout.layout_add_dish_dialog, null, false)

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
        // Hides the description when it is null or empty, so no blank gap shows.
        desc.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        image.setImageURI(item.imageUrl)

        // An empty discount price means there is no discount, and only the regular price is
        // formatted. Otherwise both prices are formatted and the old one is struck through.
        if (item.price_with_discount.isEmpty()) {
            price.text = view.context!!.getString(R.string.total_price_content, item.price)
                .toHtml() as SpannableStringBuilder
        } else {
            val priceString = view.context!!.getString(
                R.string.total_discount_price_content,
                item.price,
                item.price_with_discount
            ).toHtml() as SpannableStringBuilder
            // Strikes the old price, the first price.length characters of the rendered text. For
            // example, with "150" that is the first 3 characters.
            priceString.setSpan(StrikethroughSpan(), 0, item.price.length, 0)
            price.text = priceString
        }
        countTv.text = count.toString()
        // Pins the dialog to the bottom edge at full screen width and content height, over a
        // rounded-corner background.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.add_dish_dialog_rounded_corner)
        }

        setView(view)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.decrease_count -> {
                // The decrement stops at 1, but the label is refreshed either way.
                if (count > 1) count--
                countTv.text = count.toString()
            }
            R.id.increase_count -> {
                count++
                countTv.text = count.toString()
            }
            R.id.add_btn -> {
                if (count != 0) {
                    listener.onItemAddToCart(item, count)
                    // Closes only after the listener has received the item and the count.
                    dismiss()
                }
            }
        }
    }
}
