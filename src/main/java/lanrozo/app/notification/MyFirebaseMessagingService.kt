/*
 * Handles Firebase Cloud Messaging events. Each incoming data message triggers at most one action,
 * and each new token is stored both in Firestore and locally. The dispatch checks data keys in a
 * fixed order, so a message carrying several keys runs only the first match, and showNotification
 * takes precedence over every other key. A shared listener object reports Firestore token save
 * failures to Crashlytics.
 */
package lanrozo.app.notification

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.firestore.repository.FirestoreRepository
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.FcmTokenSaver
import lanrozo.app.workers.TagUploadWorker
import lanrozo.app.workers.WorkScheduler

class MyFirebaseMessagingService :
  FirebaseMessagingService() {

  private fun showMessageNotification(remoteMessage: RemoteMessage) {
    // A missing title or body is shown as empty text, and without a channel the default message
    // channel from resources is used.
    val title = remoteMessage.notification?.title ?: ""
    val body = remoteMessage.notification?.body ?: ""
    val channel = remoteMessage.notification?.channelId
        ?: App.instance.getString(R.string.not_channel_message_id)
    // A missing notificationId falls back to id 0.
    val id = remoteMessage.data["notificationId"]?.toInt() ?: 0
    NotificationHelper.show(id, R.drawable.ic_notification, title, body, channel)
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    super.onMessageReceived(remoteMessage)

    when {
      remoteMessage.data.containsKey("showNotification") -> {
        showMessageNotification(remoteMessage)
      }

      remoteMessage.data.containsKey("subsVerify") -> {
        App.instance.subscriptionService
          .verifySubscription(remoteMessage.data["subsVerify"]!!)
      }

      // The hashtags value is split on commas; when it is absent, nothing is enqueued.
      remoteMessage.data["type"] == "tag_update" -> {
        remoteMessage.data["hashtags"]?.split(",")?.let { hashtags ->
          TagUploadWorker.enqueue(hashtags)
        }
      }

      remoteMessage.data.containsKey("refreshConfig") -> {
        DisplayUtils.refreshConfig(true)
      }

      remoteMessage.data.containsKey("refreshAppStart") -> {
        DisplayUtils.refreshAppStart(0L)
      }

      remoteMessage.data.containsKey("promoNotification") -> {
        val type = remoteMessage.data["promoNotification"]!!
        WorkScheduler.schedulePromo(type)
      }

      remoteMessage.data.containsKey("periodic") -> {
        val type = remoteMessage.data["periodic"]!!
        WorkScheduler.schedulePeriodic(type)
      }
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    FirestoreRepository.firestore().tokens().saveToken(token).addOnFailureListener(TokenErrorListener)
    FcmTokenSaver.save(token)
  }

  /**
   * Wraps the failure in a descriptive exception that keeps the original as its cause, and ignores
   * null.
   */
  private object TokenErrorListener : (Exception?) -> Unit {
    override fun invoke(value: Exception?) {
      if (value != null) {
        FirebaseCrashlytics.getInstance()
          .recordException(Exception("Cannot save notification token", value))
      }
    }
  }
}
