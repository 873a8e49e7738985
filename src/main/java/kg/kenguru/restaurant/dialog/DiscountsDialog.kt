/*
 * A bottom-anchored dialog that loads the discounts for one id and lists them. Construction does
 * all the setup: it inflates the layout, wires the close button, attaches a `DiscountAdapter`,
 * starts the fetch and styles the window. The dialog is its own coroutine scope on the main
 * dispatcher, so `fetchItems` can hand the repository result straight to the adapter.
 */
package kg.kenguru.restaurant.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.feature_restaurant.R
import kg.kenguru.restaurant.repository.PlaceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class DiscountsDialog(
        val id: String,
        context: Context,
        var repo: PlaceRepository
) : AlertDialog(context, R.style.CategoryDialogTheme), CoroutineScope {

    /**
     * Holds the current fetch so a second call can see if one is still running.
     */
    private var fetchItemsJob: Job? = null

    /**
     * Inflated with no parent, so the window sizing set in `init` decides its size, not the layout
     * root.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_discounts, null, false)
    val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    private val closeBtn: ImageView = view.findViewById(R.id.close_btn)
    private val adapter = DiscountAdapter()


    init {
        closeBtn.setOnClickListener { dismiss() }
        initAdapter()
        // The fetch starts at construction, before `show()`, so results can arrive before the
        // dialog is visible.
        fetchItems()
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.add_dish_dialog_rounded_corner)
        }
        setView(view)
    }

    private fun initAdapter() {
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
    }
    private fun fetchItems() {
        // Skips the call while a fetch is still active; a null or finished job lets a new one
        // start.
        if (fetchItemsJob != null && fetchItemsJob!!.isActive)
            return
        fetchItemsJob = launch {
            // On `Success` the items go to the adapter; on `Failure` the list stays empty and only
            // a log entry is written.
            when (val res = repo.fetchDiscounts(id)) {
                is Success -> {
                    adapter.addItems(res.data)
                }
                is Failure -> {
                    Timber.wtf("timber: PlaceSearchViewModel.fetchItems():$res")
                }
            }
        }
    }


    /**
     * Every `launch` here runs on the main thread, which is what allows the direct adapter update.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
