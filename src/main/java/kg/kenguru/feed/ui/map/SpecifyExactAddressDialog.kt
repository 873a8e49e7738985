/*
 * Shows a bottom sheet where the user adds porch, floor and apartment to an address whose house
 * number and street come live from the view model. Observers on homeNumber and street are attached
 * in init with the fragment as lifecycle owner, and removed in dismiss. Pressing done sends the
 * combined text and the apartment to the view model, closes the sheet, and one second later asks
 * the view model to exit with a result.
 */
package kg.kenguru.feed.ui.map

import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import kg.kenguru.feed.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent

class SpecifyExactAddressDialog(
    val fragment: Fragment,
    val viewModel: MapViewModel
) : BottomSheetDialog(fragment.context!!, R.style.SpecifyAddressBottomSheetDialog),
    CoroutineScope, KoinComponent {

    val view: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_specify_exact_address, null, false)

    val done = view.findViewById<TextView>(R.id.done)
    val porch = view.findViewById<TextView>(R.id.porch)
    val apartment = view.findViewById<TextView>(R.id.apartment)
    val home = view.findViewById<TextView>(R.id.home)
    val street = view.findViewById<TextView>(R.id.street)
    val floor = view.findViewById<TextView>(R.id.floor)

    /**
     * Kept as fields so dismiss can remove these exact instances; a fresh lambda there would not
     * match.
     */
    val homeNumberObserver = Observer<String> { home.text = it }
    val streetObserver = Observer<String> { street.text = it }

    /**
     * Coroutines launched from this dialog run on the main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    init {
        viewModel.homeNumber.observe(fragment, homeNumberObserver)
        viewModel.street.observe(fragment, streetObserver)

        done.setOnClickListener {
            // For porch 2, floor 5 and apartment 17, the result is three labels, each followed by
            // its value, separated by spaces.
            val exactAddress = StringBuilder()
            exactAddress.append("Подъезд: ").append(porch.text)
            exactAddress.append(" Этаж: ").append(floor.text)
            exactAddress.append(" Квартира: ").append(apartment.text)
            viewModel.sendLocation(exactAddress.toString(), apartment.text.toString())
            dismiss()
            // Launched after dismiss, so the exit happens one second after the sheet closes.
            launch {
                delay(1000)
                viewModel.exitWithResult()
            }
        }

        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(view)
    }

    override fun dismiss() {
        viewModel.homeNumber.removeObserver(homeNumberObserver)
        viewModel.street.removeObserver(streetObserver)
        super.dismiss()
    }
}
