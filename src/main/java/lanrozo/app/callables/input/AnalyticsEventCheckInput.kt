package lanrozo.app.callables.input

import androidx.annotation.Keep

/**
 * Asks whether this device already saved a one-time analytics event.
 */
@Keep
data class AnalyticsEventCheckInput(val eventId: String) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> =
    mutableMapOf("eventId" to eventId, "deviceId" to deviceId())

  override fun fieldsToHash(): List<Any?> = listOf(eventId)
}
