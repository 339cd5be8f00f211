package lanrozo.app.callables.input

import androidx.annotation.Keep

/**
 * Asks when this device was registered.
 */
@Keep
class DeviceCheckInput : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf("deviceId" to deviceId())

  override fun fieldsToHash(): List<Any?> = listOf(deviceId())
}
