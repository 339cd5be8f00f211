package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * eventSaved is true when the server had already saved the event before this check.
 */
@Keep
data class AnalyticsEventCheckOutput(val eventSaved: Boolean? = null) : BaseOutput()
