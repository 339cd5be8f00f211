package lanrozo.app.util

import androidx.lifecycle.MutableLiveData

/**
 * App-scoped state held by App.
 */
class AppViewModel {
  /** true: the copy text changed (another platform), so the copy preview is rebuilt. */
  val copiedLiveData = MutableLiveData<Boolean>()
}
