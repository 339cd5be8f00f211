package lanrozo.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The home screen's search text, shared with its tabs.
 */
class CheckerViewModel : ViewModel() {
  private val filter = MutableLiveData<String>()

  fun getFilter(): LiveData<String> = filter

  fun setFilter(filter: String) {
    this.filter.value = filter
  }
}
