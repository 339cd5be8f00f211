/*
 * Hides or shows the soft keyboard through the system input method service; hiding uses the
 * focused view's window token, or the decor view's when nothing has focus.
 */
package lanrozo.app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

  fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window.decorView
    inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
  }

  /** Focuses view and opens the keyboard for it. */
  fun showKeyboard(view: View) {
    // Focus comes first, since showSoftInput acts on the view holding input focus.
    view.requestFocus()
    inputMethodManager(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
  }

  private fun inputMethodManager(context: Context): InputMethodManager =
    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
