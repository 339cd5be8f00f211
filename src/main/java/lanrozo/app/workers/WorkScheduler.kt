package lanrozo.app.workers

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import hashtagmanager.app.R
import lanrozo.app.App
import java.util.concurrent.TimeUnit

/**
 * Schedules the notifications that push messages ask for, one unique work per type.
 */
object WorkScheduler {
  private const val promoName = "PROMO_"
  private const val periodicName = "PERIODIC_"

  /**
   * Shows the promo notification once, as soon as possible. A newer promo of the same type
   * replaces one still pending.
   */
  fun schedulePromo(type: String) {
    val container = WorkerPeriodicNotificationContainer(
      type,
      App.instance.getString(R.string.msg_promo_title),
      App.instance.getString(R.string.msg_promo_body)
    )
    WorkManager.getInstance(App.instance)
      .enqueueUniqueWork(
        promoName + type,
        ExistingWorkPolicy.REPLACE,
        OneTimeWorkRequestBuilder<NotificationWorker>()
          .setInputData(NotificationWorker.inputData(container))
          .addTag(promoName + type)
          .build()
      )
  }

  /**
   * Shows the notification once a day. Asking again for a type already scheduled keeps the
   * existing schedule.
   */
  fun schedulePeriodic(type: String) {
    val container = WorkerPeriodicNotificationContainer(
      type,
      App.instance.getString(R.string.msg_periodic_title),
      App.instance.getString(R.string.msg_periodic_body)
    )
    WorkManager.getInstance(App.instance)
      .enqueueUniquePeriodicWork(
        periodicName + type,
        ExistingPeriodicWorkPolicy.KEEP,
        PeriodicWorkRequestBuilder<NotificationWorker>(1, TimeUnit.DAYS)
          .setInputData(NotificationWorker.inputData(container))
          .addTag(periodicName + type)
          .build()
      )
  }
}
