package lanrozo.app.callables.input

import androidx.annotation.Keep

/**
 * Registers this device, with its push token when known.
 */
@Keep
data class DeviceRegisterInput(val token: String? = null) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> =
    mutableMapOf("deviceId" to deviceId(), "token" to token)

  override fun fieldsToHash(): List<Any?> = listOf(deviceId(), token)
}
