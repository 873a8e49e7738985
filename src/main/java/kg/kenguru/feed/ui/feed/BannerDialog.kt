/*
 * An alert dialog that shows a banner's image with its label on a confirm button. It inflates its
 * own layout and closes from either the confirm button or the exit icon.
 */
package kg.kenguru.feed.ui.feed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import kg.kenguru.feed.R
import kg.kenguru.model.Banner

class BannerDialog(
    fragment: Fragment,
    banner: Banner
) : AlertDialog(fragment.requireContext()), View.OnClickListener {

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_banner_dialog, null, false)

        val button = view.findViewById<Button>(R.id.confirm_btn)
        val exitView = view.findViewById<ImageView>(R.id.exit)
        val imageView = view.findViewById<SimpleDraweeView>(R.id.imageV)

        button.text = banner.label
        imageView.setImageURI(banner.image)

        button.setOnClickListener(this)
        exitView.setOnClickListener(this)
        setView(view)
    }


    override fun onClick(v: View?) {
        // Both ids lead to dismiss. Clicks from any other view, or a null view, are ignored.
        when(v?.id) {
            R.id.confirm_btn -> {
                dismiss()
            }
            R.id.exit -> {
                dismiss()
            }
        }
    }
}
