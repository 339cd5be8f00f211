package lanrozo.app.util

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import lanrozo.app.activities.BaseActivity

/**
 * Finds the BaseActivity behind a view's context, unwrapping ContextWrappers (themes and the like).
 */
class ActivityProvider(private val context: Context) {

  fun getBaseActivity(): BaseActivity {
    var current = context
    while (current !is BaseActivity) {
      current = (current as? ContextWrapper)?.baseContext
        ?: throw IllegalStateException("$context is not inside a BaseActivity")
    }
    return current
  }

  /** The activity's view model, shared with the activity and its other views. */
  fun <T : ViewModel> getViewModel(clazz: Class<T>): T = ViewModelProvider(getBaseActivity()).get(clazz)
}
