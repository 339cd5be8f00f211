package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * creationTime is null for a device the server does not know.
 */
@Keep
data class DeviceCheckOutput(val creationTime: Long? = null) : BaseOutput()
