/*
 * Loads the order history in pages from CartRepository, deletes orders, and hands the results to
 * the screen through LiveData. fetchList and loadMore share the loading flag and the offset, so
 * only one page request runs at a time and each request continues where the last one stopped.
 * fetchList publishes its page to firstItems, while loadMore publishes to items or signals the end
 * of the list. Deletion runs as a separate job and reports through state, error and
 * deletedOrderPosition. The first page is requested when the ViewModel is built.
 */
package kg.kenguru.cart.ui.orderHistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_SHOPPING_CART_ROUTER
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.model.Cart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.inject
import org.koin.core.qualifier.named
import timber.log.Timber

class OrderHistoryViewModel(private val repo: CartRepository) : BaseViewModel() {

    /**
     * Set before a page request starts and cleared after its result is handled, so repeated scroll
     * or refresh calls are dropped meanwhile.
     */
    protected var loading = false
    /**
     * Counts the orders received so far and serves as the paging offset; after two full pages of
     * 20 it is 40.
     */
    protected var offset = 0
    val limit = 20

    private var job: Job? = null

    /**
     * Each value holds only the newest page from loadMore, not the whole list.
     */
    private val _items = SingleLiveEvent<List<Cart>>()
    var items: LiveData<List<Cart>> = _items

    protected var _firstItems = MutableLiveData<List<Cart>>()
    val firstItems: LiveData<List<Cart>>
        get() = _firstItems

    protected val _events: MutableLiveData<OrderHistoryEvents> = SingleLiveEvent()
    val events: LiveData<OrderHistoryEvents>
        get() = _events

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    private val _deletedOrderPosition = SingleLiveEvent<Int>()
    val deletedOrderPosition: LiveData<Int> = _deletedOrderPosition

    override val router: KNRouter by inject(named(CR_SHOPPING_CART_ROUTER))


    init {
        fetchList()
    }

    enum class OrderHistoryEvents {
        REMOVE_SCROLL,
        SHOW_PROGRESSBAR,
        HIDE_PROGRESSBAR
    }

    /**
     * Starts paging again from zero and clears the extra pages; the new first page arrives through
     * firstItems.
     */
    fun refresh() {
        offset = 0
        _items.value = emptyList()
        fetchList()
    }

    fun fetchList() {
        if (loading) return
        loading = true
        _events.value = OrderHistoryEvents.SHOW_PROGRESSBAR
        launch {
            val result = repo.fetchOrderHistory(limit, offset)
            if (result is Success) {
                val data = result.data.data
                // Advances by the number of rows actually returned, so a short page still leaves
                // the offset correct.
                offset += data.size
                _firstItems.value = data
            } else if (result is Failure) {
                Timber.wtf("timber: OrderHistoryViewModel.fetchOrderHistory():$result")
            }
            _events.value = OrderHistoryEvents.HIDE_PROGRESSBAR
            loading = false
        }
    }

    fun loadMore() {
        if (loading) return
        loading = true
        _events.value = OrderHistoryEvents.SHOW_PROGRESSBAR
        launch {
            val result = repo.fetchOrderHistory(limit, offset)
            if (result is Success) {
                val data = result.data.data
                offset += data.size

                // An empty page leaves the offset unchanged and tells the view to stop paging.
                if (data.isEmpty())
                    _events.value = OrderHistoryEvents.REMOVE_SCROLL
                else
                    _items.value = data
            } else if (result is Failure) {
                Timber.wtf("timber: OrderHistoryViewModel.fetchOrderHistory():$result")
            }
            _events.value = OrderHistoryEvents.HIDE_PROGRESSBAR
            loading = false
        }
    }

    fun deleteOrder(orderId: String, position: Int) {
        // A second delete is ignored while the previous one is still running.
        if(job?.isActive == true) return
        job = launch {
            _state.value = State.LOADING

            val result = repo.deleteOrderFromHistory(orderId)
            if (result is Success) {
                _state.value = State.DATA
                // The caller's position is sent back only after the repository confirms the
                // deletion, so the view can remove that row.
                _deletedOrderPosition.value = position
            } else if (result is Failure) {
                _state.value = State.ERROR
                _error.value = result.error
            }
        }
    }

    // Orders that are still active open courier tracking, the rest open order details
    fun clickOrderDetail(item: Cart) {
        // Statuses must match these strings exactly; any other or unknown status opens order
        // details.
        when (item.status) {
            "\u041d\u043e\u0432\u044b\u0439",
            "\u0413\u043e\u0442\u043e\u0432\u0438\u0442\u0441\u044f",
            "\u0414\u043e\u0441\u0442\u0430\u0432\u043b\u044f\u0435\u0442\u0441\u044f" -> {
                appRouter.navigateTo(screens.courierTracking(item))
            }
            else -> {
                appRouter.navigateTo(screens.orderDetail(item))
            }
        }
    }

}
