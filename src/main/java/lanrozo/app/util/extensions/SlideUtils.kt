package lanrozo.app.util.extensions

import android.view.View

enum class SlideDirection { UP }

enum class SlideType { SHOW }

object SlideUtils {

  /**
   * Animates view into place. UP + SHOW: it starts one view height lower (the screen height while
   * it is not laid out yet) and moves up.
   */
  fun slide(view: View, direction: SlideDirection, type: SlideType, durationMs: Long) {
    val distance = (if (view.height > 0) view.height else view.resources.displayMetrics.heightPixels).toFloat()
    val offset = when (direction) {
      SlideDirection.UP -> distance
    }
    when (type) {
      SlideType.SHOW -> {
        view.translationY = offset
        view.animate().translationY(0f).setDuration(durationMs).start()
      }
    }
  }
}
