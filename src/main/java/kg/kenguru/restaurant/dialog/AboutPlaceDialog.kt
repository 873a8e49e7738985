/*
 * Shows a bottom-anchored dialog with a place's address and information fetched from
 * PlaceRepository. Construction wires the close button, starts one fetch coroutine and styles the
 * window; a successful result fills the time text.
 */
package kg.kenguru.restaurant.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Place
import kg.kenguru.restaurant.repository.PlaceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class AboutPlaceDialog(
    val place: Place,
    context: Context, var repo: PlaceRepository
) : AlertDialog(context, R.style.CategoryDialogTheme), CoroutineScope {

    /**
     * Launched coroutines run on the main thread, so results can be written to views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    val view = LayoutInflater.from(context).inflate(R.layout.dialog_about_place, null, false)

    private val addressTV: TextView = view.findViewById(R.id.address)
    private val timeTV: TextView = view.findViewById(R.id.time)
    private val closeBtn: ImageView = view.findViewById(R.id.close_btn)

    private var fetchItemsJob: Job? = null

    init {
        closeBtn.setOnClickListener { dismiss() }
        fetchItems()

        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.add_dish_dialog_rounded_corner)
        }

        setView(view)
        addressTV.text = place.address
    }

    private fun fetchItems() {
        // Ignores calls while an earlier fetch is still running, so fetches never overlap.
        if (fetchItemsJob?.isActive == true) return
        fetchItemsJob = launch {
            // A null place id falls back to "0" instead of skipping the request.
            val id = place.id ?: "0"
            // On success, entries are joined with a blank line between them, so two entries become
            // two paragraphs; failures are only logged.
            when (val result = repo.fetchInfo(id)) {
                is Success -> timeTV.text = result.data.joinToString("\n\n")
                is Failure -> Timber.wtf("timber: PlaceSearchViewModel.fetchItems():${result}")
            }
        }
    }
}
