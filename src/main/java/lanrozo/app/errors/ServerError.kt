package lanrozo.app.errors

/**
 * A callable failed on the server or on the way there; ex is the cause.
 */
class ServerError(ex: Throwable) : BaseAppError("Server call failed: ${ex.message}", ex)
