package lanrozo.app.callables.input

import lanrozo.app.usercache.ContextRegistry
import java.security.MessageDigest

/**
 * Puts "inputHash" into the request: the SHA-256 (hex) of the fields, joined, and the hashed device
 * id. It depends only on field values, so two inputs built from the same values hash alike.
 */
fun MutableMap<String, Any?>.addInputHash(fields: List<Any?>) {
  val deviceHash = ContextRegistry.userContext.hashDeviceId()
  this["inputHash"] = sha256Hex(fields.joinToString("|") + "|" + deviceHash)
}

internal fun sha256Hex(text: String): String =
  MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
    .joinToString("") { "%02x".format(it) }

internal fun deviceId(): String = ContextRegistry.userContext.deviceId
