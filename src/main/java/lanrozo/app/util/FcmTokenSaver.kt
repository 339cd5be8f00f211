package lanrozo.app.util

/**
 * Keeps the current FCM token on the device.
 */
object FcmTokenSaver {
  private const val KEY_TOKEN = "fcm_token"

  fun save(token: String) {
    utilPrefs().edit().putString(KEY_TOKEN, token).apply()
  }
}
