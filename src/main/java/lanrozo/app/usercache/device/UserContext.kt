/*
 * Gives each device an id built from the Android ID, along with a random session id and a start
 * time, and can hash the device id into a Long.
 */
package lanrozo.app.usercache.device

import android.provider.Settings
import lanrozo.app.App
import lanrozo.app.usercache.ContextRegistry.BaseContext
import java.util.UUID

class UserContext : BaseContext("UserContext") {
    val deviceId: String = "android-" + Settings.Secure.getString(
        App.instance.contentResolver,
        Settings.Secure.ANDROID_ID
    )
    private val sessionId: String = UUID.randomUUID().toString()
    private var startTimeMillis: Long = System.currentTimeMillis()

    // Polynomial hash (base 61, seed 17) over the device id characters
    fun hashDeviceId(): Long {
        var hash = 17L
        for (c in deviceId) {
            hash = hash * 61 + c.code.toLong()
        }
        return hash
    }

    companion object { }
}
