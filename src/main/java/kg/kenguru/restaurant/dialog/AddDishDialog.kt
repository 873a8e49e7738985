/*
 * Shows one dish in a bottom-anchored dialog and lets the user pick a quantity before handing the
 * dish and that quantity to the supplied listener. The init block inflates the layout, fills in
 * the dish's name, description, image and price, and routes the increase, decrease and add buttons
 * to the dialog's own onClick. That handler keeps `count` and the counter text in step, and the
 * add branch is the only path that reports back to the listener.
 */
package kg.kenguru.restaurant.dialog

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
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.core.toHtml
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Dish
import kg.kenguru.restaurant.ui.core.OnDishClickListener

class AddDishDialog(
    listener: OnDishClickListener<Dish>,
    val item: Dish,
    context: Context
) : AlertDialog(context, R.style.CategoryDialogTheme),
    View.OnClickListener {

    /**
     * Quantity chosen so far, starting at 1; the decrease branch keeps it at 1 or more, so 2
     * becomes 1 but 1 stays 1.
     */
    var count = 1
    val listener: OnDishClickListener<Dish>

    val view: View
    val name: TextView
    val desc: TextView
    val image: SimpleDraweeView
    val price: TextView
    val countTv: TextView
    val increase: ImageView
    val decrease: ImageView
    val addBtn: Button

    init {
        this.listener = listener

        // Inflated with no parent because the AlertDialog takes ownership of this view through
        // setView at the end of init.
        view = LayoutInflater.from(context).inflate(R.layout.layout_add_dish_dialog, null, false)

        name = view.findViewById(R.id.dish_name)
        desc = view.findViewById(R.id.descr_dish)
        image = view.findViewById(R.id.dish_image)
        price = view.findViewById(R.id.price)
        countTv = view.findViewById(R.id.count)
        increase = view.findViewById(R.id.increase_count)
        decrease = view.findViewById(R.id.decrease_count)
        addBtn = view.findViewById(R.id.add_btn)

        increase.setOnClickListener(this)
        decrease.setOnClickListener(this)
        addBtn.setOnClickListener(this)

        name.text = item.name
        desc.text = item.description
        // GONE rather than INVISIBLE, so an empty description leaves no blank gap in the layout.
        desc.visibility = if (item.description.isNotEmpty()) View.VISIBLE else View.GONE
        image.setImageURI(item.imageUrl)
        // An empty discounted price means there is no discount, so only the normal price is shown;
        // otherwise the old and discounted prices are formatted together.
        if (item.price_with_discount.isEmpty()) {
        price.text = view.context!!.getString(R.string.total_price_content,item.price).toHtml() as SpannableStringBuilder
        } else {
            price.text = (view.context!!.getString(R.string.total_discount_price_content,item.price,item.price_with_discount).toHtml() as SpannableStringBuilder).also {
                // Strikes through the old price, the first price.length characters of the
                // formatted text.
                it.setSpan(StrikethroughSpan(),0, item.price.length,0)
            }
        }
        countTv.text = count.toString()

        // Pins the dialog to the bottom of the screen at full width, with height following its
        // content.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.add_dish_dialog_rounded_corner)
        }

        setView(view)
    }

    /**
     * Dispatches on the clicked view's id; a null view matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.decrease_count -> {
                if(count > 1) count--
                countTv.text = count.toString()
            }
            R.id.increase_count -> { count++; countTv.text = count.toString() }
            // Passes the dish and chosen quantity, e.g. (item, 3), to the listener and then closes
            // the dialog.
            R.id.add_btn -> if(count != 0) {listener.onItemClick(item, count); dismiss()}
        }
    }
}
