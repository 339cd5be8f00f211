/*
 * Runs as a WorkManager job that posts one notification per run. doWorkCore decodes a
 * WorkerPeriodicNotificationContainer from the JSON stored under dataKey and passes its fields to
 * NotificationHelper.show. The companion's inputData writes that JSON, so requests must be built
 * with it for the worker to find its container.
 */
package lanrozo.app.workers

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import hashtagmanager.app.R
import lanrozo.app.notification.NotificationHelper
import lanrozo.app.util.JsonUtils

/**
 * Shows the notification its WorkerPeriodicNotificationContainer describes: data1 is the title,
 * data2 the body, and the type picks the notification id.
 */
class NotificationWorker(
  context: Context,
  params: WorkerParameters
) : BaseWorker(context, params) {

  override suspend fun doWorkCore(): Result {
    val container = JsonUtils.gson.fromJson(
      inputData.getString(dataKey),
      WorkerPeriodicNotificationContainer::class.java
    )
    // Equal type strings hash to the same id, and a null title or body is shown as empty text.
    NotificationHelper.show(
      container.type.hashCode(),
      R.drawable.ic_notification,
      container.data1 ?: "",
      container.data2 ?: "",
      applicationContext.getString(R.string.not_channel_message_id)
    )
    return Result.success()
  }

  companion object {
    const val dataKey = "KEY_NOTIFICATION"

    fun inputData(container: WorkerPeriodicNotificationContainer): Data =
      workDataOf(dataKey to JsonUtils.gson.toJson(container))
  }
}
