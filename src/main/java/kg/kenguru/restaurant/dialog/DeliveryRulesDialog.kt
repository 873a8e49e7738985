/*
 * Bottom dialog that loads the delivery rules for one id from PlaceRepository and lists them. The
 * dialog is its own coroutine scope on the main dispatcher, and init starts a single fetch right
 * after wiring the list and close button. A successful result fills the RuleAdapter; a failure is
 * only logged, so the list stays empty.
 */
package kg.kenguru.restaurant.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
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

class DeliveryRulesDialog(
    val id: String,
    context: Context,
    var repo: PlaceRepository
) : AlertDialog(context, R.style.CategoryDialogTheme), CoroutineScope {

    /**
     * Runs launched coroutines on the main thread, so the adapter can be updated directly once the
     * repository call resumes.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main

    /**
     * The running fetch, if any; fetchItems checks it so a second call while one is active starts
     * nothing new.
     */
    private var fetchItemsJob: Job? = null

    /**
     * Property initializers run before init in declaration order, so the view, recyclerView and
     * close button exist when init uses them.
     */
    val view: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_delivery_rules, null, false)

    val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    private val closeBtn: ImageView = view.findViewById(R.id.close_btn)

    private val adapter = RuleAdapter()

    init {
        closeBtn.setOnClickListener { dismiss() }
        initAdapter()
        fetchItems()

        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.add_dish_dialog_rounded_corner)
        }

        setView(view)
    }

    private fun initAdapter() {
        recyclerView.adapter = adapter
        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager
    }

    private fun fetchItems() {
        if (fetchItemsJob?.isActive == true) return
        fetchItemsJob = launch {
            // Only a Success reaches the adapter; a Failure is logged and no items are added.
            when (val result = repo.fetchRule(id)) {
                is Success -> adapter.addItems(result.data)
                is Failure -> Timber.wtf("timber: PlaceSearchViewModel.fetchItems():$result")
            }
        }
    }
}
