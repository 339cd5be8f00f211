package lanrozo.app.util

/** This many dp in pixels. */
fun Int.asPixel(): Int = DisplayUtils.dpToPx(this)
