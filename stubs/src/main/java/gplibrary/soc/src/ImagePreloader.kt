// Stand-in for gplibrary.soc.src.ImagePreloader (the maker's image library): there is no network
// here, so it only records the URLs it was asked to warm.
package gplibrary.soc.src

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

object ImagePreloader {
  val preloaded: MutableList<String> = CopyOnWriteArrayList()

  @JvmStatic
  fun preload(urls: List<String>, context: Context) {
    preloaded.addAll(urls)
  }
}
