package lanrozo.app.callables.output

/**
 * Common supertype of the callable outputs; it carries nothing.
 */
abstract class BaseOutput
