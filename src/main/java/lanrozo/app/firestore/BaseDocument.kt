/*
 * Each new document records its creation time in milliseconds, the same time as a UTC string with
 * milliseconds and Z, and an 8-character random id. updateTime stays null until a writer sets it.
 */
package lanrozo.app.firestore

import lanrozo.app.util.JsonUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

abstract class BaseDocument : Serializable {
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
    private val tz = TimeZone.getTimeZone("UTC")
    val creationTime: Long
    val creationTimeFormatted: String
    val randomId: String
    var updateTime: Long? = null

    init {
        // The zone must be set before formatting, otherwise the literal 'Z' would label local
        // time.
        format.timeZone = tz
        creationTime = System.currentTimeMillis()
        creationTimeFormatted = format.format(Date(creationTime))
        randomId = JsonUtils.randomString(8)
    }
}
