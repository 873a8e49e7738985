/*
 * Shows an alert dialog holding the dialog_loading layout over a transparent window background.
 */
package kg.kenguru.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog

class LoadingDialog(context: Context) : AlertDialog(context) {

    init {
        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)

        // Back presses and outside taps cannot dismiss it, so its owner must call dismiss.
        setCancelable(false)
        setView(dialogView)
        window?.decorView?.setBackgroundResource(android.R.color.transparent)
    }
}
