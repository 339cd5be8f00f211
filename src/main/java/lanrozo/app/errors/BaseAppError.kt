/*
 * Base error class that also keeps its message in message_, with an optional cause.
 */
package lanrozo.app.errors

abstract class BaseAppError(val message_: String, ex: Throwable? = null) : Throwable(message_, ex)
