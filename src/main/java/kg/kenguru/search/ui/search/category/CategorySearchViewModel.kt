/*
 * Loads search tags from SearchRepository in coroutines and exposes them as LiveData for the
 * fragment, together with a loading, data or error state and the error text. The initial load
 * writes to tagItems and later searches write to updateTagItems, and both replace the shown list.
 * Navigation uses a router fetched lazily from the root Koin scope under the CR_SEARCH_ROUTER
 * qualifier.
 */
package kg.kenguru.search.ui.search.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_SEARCH_ROUTER
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.model.SearchTag
import kg.kenguru.search.repository.SearchRepository

import kotlinx.coroutines.launch

import org.koin.core.qualifier.named

class CategorySearchViewModel( private val repo: SearchRepository) :
        BaseViewModel() {
    /**
     * Nothing here ever changes this value, so every request asks for the first page of limit = 20
     * tags at offset 0.
     */
    private var offset = 0
    private val rootScope = getKoin().rootScope

    private val qualifier = named(CR_SEARCH_ROUTER)
    override val router: KNRouter by lazy {
        rootScope.get<KNRouter>(qualifier = qualifier)
    }
    private var _tagItems = MutableLiveData<List<SearchTag>?>()
    var tagItems: LiveData<List<SearchTag>?> = _tagItems
    private var _updateTagItems = MutableLiveData<List<SearchTag>>()
    var updateTagItems: LiveData<List<SearchTag>> = _updateTagItems
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    private val limit = 20
    private var tagKey: String = ""

    init {
        // Runs at construction. The fragment therefore sees LOADING and then the first page as
        // soon as it starts observing.
        loadAllTags("")
    }

    fun loadAllTags(query:String) {
        _state.value = State.LOADING
        launch {

            when (val result = repo.searchTags(query,limit,offset)) {
                is Success -> {
                    _tagItems.value = result.data
                    _state.value = State.DATA
                }
                is Failure -> {
                    _error.value = result.error
                    _state.value = State.ERROR

                }
            }
        }
    }

    fun search(query:String) {
        // Unlike loadAllTags, this sets LOADING inside the coroutine. Results go to
        // updateTagItems, which lets observers tell a search apart from the initial load.
        launch {
            _state.value = State.LOADING
            when (val result = repo.searchTags(query, limit, offset)) {
                is Success -> {
                    _updateTagItems.value = result.data
                    _state.value = State.DATA
                }
                is Failure -> {
                    _error.value = result.error
                    _state.value = State.ERROR
                }
            }
        }
    }

    fun onCategoryClick(tag: SearchTag) {
      router.navigateTo(screens.places(tag,true))
    }


}
