// Stands in for the mobile ads SDK (banner and interstitial ads). Nothing is loaded or shown: a
// banner request does nothing, and an interstitial reports itself dismissed at once, on the main
// thread, as the SDK's dismiss callback would.
package standin.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

object Ads {
  /** Loads the regular ad of a screen; shows nothing. */
  fun loadBanner(activity: Activity) {
  }

  /** Shows nothing and calls onDismissed right after the current main-thread task. */
  fun showInterstitial(activity: Activity, onDismissed: () -> Unit) {
    Handler(Looper.getMainLooper()).post { onDismissed() }
  }
}
