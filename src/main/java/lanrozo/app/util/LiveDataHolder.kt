package lanrozo.app.util

import androidx.lifecycle.MutableLiveData

/**
 * App-wide signals.
 */
class LiveDataHolder {
  private val pickerRefresh = MutableLiveData<Boolean>()

  /** Posted when the chosen platform changes; the platform carousel re-centres on it. */
  fun getPickerRefreshLiveData(): MutableLiveData<Boolean> = pickerRefresh
}
