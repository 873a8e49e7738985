/*
 * Loads the default search page tags once, when the view model is built, and exposes them, any
 * error text and progress show/hide events as LiveData for the screen to observe. The load posts
 * SHOW_PROGRESSBAR before the repository call and HIDE_PROGRESSBAR after either outcome, so
 * observers always see the pair around it. The click handlers only navigate: the search button
 * opens the search item screen for the CR_SEARCH_ROUTER container, and a category tag opens the
 * places screen.
 */
package kg.kenguru.search.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_SEARCH_ROUTER
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.model.SearchTag
import kg.kenguru.search.repository.SearchRepository

import kotlinx.coroutines.launch

import org.koin.core.inject
import org.koin.core.qualifier.named

class SearchMainViewModel(
    private val repo: SearchRepository
) : BaseViewModel() {

    override val router: KNRouter by inject(named(CR_SEARCH_ROUTER))

    enum class SearchItems {
        SHOW_PROGRESSBAR,
        HIDE_PROGRESSBAR
    }

    private var _items = SingleLiveEvent<List<SearchTag>>()
    var items: LiveData<List<SearchTag>> = _items

    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    private val _events = SingleLiveEvent<SearchItems>()
    val events: LiveData<SearchItems> = _events

    private val _isCartCodeResult = MutableLiveData<Boolean>()
    val isCartCodeResult: LiveData<Boolean> = _isCartCodeResult


    /**
     * Runs only once per instance, so a view model kept across a configuration change does not
     * reload.
     */
    init {
        fetchDefaultSearchPage()
    }

    private fun fetchDefaultSearchPage() {
        _events.value = SearchItems.SHOW_PROGRESSBAR

        launch {
            val result = repo.fetchDefaultSearchPage()
            when (result) {
                is Success -> {
                    _items.value = result.data
                }
                is Failure -> {
                    _error.value = result.error
                }
            }
            // Set after both branches, so the progress bar is hidden on success and on failure
            // alike.
            _events.value = SearchItems.HIDE_PROGRESSBAR
        }
    }

    /**
     * The tab becomes the search screen's starting pager page, where 0 is the first tab.
     */
    fun onSearchClick(tab: Int = 0) {
        router.navigateTo(screens.searchItem(CR_SEARCH_ROUTER, tab))
    }

    fun onCategoryClick(tag: SearchTag) {
        router.navigateTo(screens.places(tag, true))
    }
}
