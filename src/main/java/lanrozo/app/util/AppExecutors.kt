package lanrozo.app.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's executors: the main thread, and one background thread for disk work.
 */
class AppExecutors {
  private val mainHandler = Handler(Looper.getMainLooper())
  private val mainExecutor = Executor { mainHandler.post(it) }
  private val diskExecutor: Executor = Executors.newSingleThreadExecutor()

  fun mainThread(): Executor = mainExecutor

  fun getDiskIO(): Executor = diskExecutor
}
