package lanrozo.app.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs doWorkCore. A failure is logged and ends the work as failed, without a retry; a
 * cancellation is passed on.
 */
abstract class BaseWorker(
  context: Context,
  params: WorkerParameters
) : CoroutineWorker(context, params) {

  abstract suspend fun doWorkCore(): Result

  override suspend fun doWork(): Result = try {
    doWorkCore()
  } catch (e: CancellationException) {
    throw e
  } catch (e: Throwable) {
    Log.e(javaClass.simpleName, "Work failed", e)
    Result.failure()
  }
}
