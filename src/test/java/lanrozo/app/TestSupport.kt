package lanrozo.app

import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper until condition holds: the app's background work (the backend stand-in,
 * Room, coroutines on Dispatchers.IO) posts its results back to the main thread.
 */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
  val end = System.currentTimeMillis() + timeoutMs
  while (true) {
    ShadowLooper.idleMainLooper()
    if (condition()) return
    if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
    Thread.sleep(20)
  }
}
