/*
 * Shows payment methods in a RecyclerView list and lets the user pick one. The caller supplies the
 * items and a selection callback together through updateItems. Each bind styles a row by its
 * active and selected flags. A tap on an active row moves the selection flag to that row, stores
 * its title and id in the private "store" preferences, invokes the callback and redraws all rows.
 * Selection lives in the PaymentObject items themselves, so the objects the caller passed in are
 * mutated.
 */
package kg.kenguru.payment_methods.ui.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import kg.kenguru.core.createView
import kg.kenguru.model.PaymentObject
import kg.kenguru.payment_methods.R

class PaymentMethodAdapter :
    RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    private val list: MutableList<PaymentObject> = mutableListOf()
    private var callBack: ((PaymentObject) -> Unit)? = null

    /**
     * Replaces the contents and the callback at once; rows are not diffed, so the whole dataset is
     * redrawn.
     */
    fun updateItems(items: List<PaymentObject>, callBack: (PaymentObject) -> Unit) {
        this.callBack = callBack
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            viewGroup.createView(
                R.layout.layout_payment_method_item
            )
        )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text = itemView.findViewById<TextView>(R.id.text)
        val subtext = itemView.findViewById<TextView>(R.id.subtext)
        val image = itemView.findViewById<ImageView>(R.id.image)
        val itemV = itemView.findViewById<LinearLayout>(R.id.item)

        /**
         * Each branch sets both text colors, the icon and the background, so a recycled view keeps
         * no styling from a previous item; selected is nullable and only an explicit true applies
         * the selected look.
         */
        fun bind(item: PaymentObject) {
            text.text = item.title
            subtext.text = item.subtitle
            if (item.active) {
                text.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                subtext.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                Picasso.get().load(item.enabled_icon).into(image)
               itemV.background = ContextCompat.getDrawable(itemView.context, R.drawable.payment_methods_item_inactive_bg)
            } else {
                text.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_80))
                subtext.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_80))
                Picasso.get().load(item.disabled_icon).into(image)
                itemV.background = ContextCompat.getDrawable(itemView.context, R.drawable.payment_methods_item_in_bg)
            }
            // Selected styling overrides the active/inactive look
            if (item.selected == true) {
                text.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                subtext.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                Picasso.get().load(item.selected_icon).into(image)
                itemV.background = ContextCompat.getDrawable(itemView.context, R.drawable.payment_methods_item_active_bg)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
        holder.itemView.setOnClickListener {
            // Taps on inactive items are ignored, leaving the selection and the stored preferences
            // unchanged.
            if (!list[position].active) {
                return@setOnClickListener
            }
            // Clearing every flag first keeps at most one item selected, and the final
            // notifyDataSetChanged redraws all rows with the new flags.
            list.forEach { it.selected = false }
            list[position].selected = true
            val sharedPrefs =
                holder.itemView.context.getSharedPreferences("store", Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putString("payment_method_title", list[position].title)
            editor.putString("payment_method_id", list[position].id)
            // commit writes synchronously, so the title and id are stored before the callback runs
            // and the screen may close; the fragment reads this title back to preselect the next
            // time.
            editor.commit()
            callBack?.invoke(list[position])
            notifyDataSetChanged()
        }
    }
}
