/*
 * Loads a recommendation by id on a coroutine, reporting progress through state and delivering the
 * loaded Recommendation through a separate recommendation event. The fragment observes both. A
 * fetch sets state to LOADING when it starts and ends at DATA or ERROR.
 */
package kg.kenguru.restaurant.ui.recommendation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.model.Recommendation
import kg.kenguru.restaurant.repository.PlaceRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RecommendationViewModel(
    val repo: PlaceRepository
) : BaseViewModel() {

    private var storeJob: Job? = null
    private val _state = MutableLiveData<State>()
    val state: LiveData<State> get() = _state

    private val _recommendation = SingleLiveEvent<Recommendation>()
    val recommendation: LiveData<Recommendation> get() = _recommendation

    fun selectPlace(placeId: String) {
        mainRouter.navigateTo(screens.place(placeId))
    }

    fun fetchRecommendation(id: String, isCategory: Boolean) {
        // Ignore the request while a previous fetch is still running
        if (storeJob?.isActive == true) return
        storeJob = launch {
            _state.value = State.LOADING
            // isCategory picks which repository lookup resolves the id.
            val res = if (!isCategory) repo.fetchRecommendationByID(id) else repo.fetchCategoriesByID(id)
            // A Failure only sets ERROR and posts no recommendation, so the views keep whatever
            // the fragment set from its arguments.
            when (res) {
                is Success -> {
                    _state.value = State.DATA
                    _recommendation.postValue(res.data)
                }
                is Failure<*> -> _state.value = State.ERROR
            }
        }
    }
}
