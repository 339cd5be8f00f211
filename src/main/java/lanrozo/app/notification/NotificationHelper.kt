package lanrozo.app.notification

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.MainActivity

/**
 * Posts the app's notifications and records each one for the message icon.
 */
object NotificationHelper {

  /**
   * Creates the channel, or renames an existing one; does nothing before Android O.
   */
  fun createChannel(channelId: String) {
    NotificationManagerCompat.from(App.instance).createNotificationChannel(
      NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT)
        .setName(App.instance.getString(R.string.msg_channel_name))
        .build()
    )
  }

  /**
   * A tap opens MainActivity. A later notification with the same id replaces this one.
   */
  fun show(id: Int, smallIcon: Int, title: String, body: String, channelId: String) {
    val context = App.instance
    val manager = NotificationManagerCompat.from(context)
    if (manager.getNotificationChannel(channelId) == null) {
      createChannel(channelId)
    }
    val contentIntent = PendingIntent.getActivity(
      context,
      0,
      Intent(context, MainActivity::class.java),
      PendingIntent.FLAG_IMMUTABLE
    )
    val notification = NotificationCompat.Builder(context, channelId)
      .setSmallIcon(smallIcon)
      .setContentTitle(title)
      .setContentText(body)
      .setContentIntent(contentIntent)
      .setAutoCancel(true)
      .build()
    manager.notify(id, notification)
    ShownMessages.add(ShownMessage(id, title, body, System.currentTimeMillis()))
  }
}
