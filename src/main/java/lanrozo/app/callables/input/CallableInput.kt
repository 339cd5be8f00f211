package lanrozo.app.callables.input

/**
 * A callable request: manualMap() is the body sent, fieldsToHash() the values that go into its
 * "inputHash" (see addInputHash).
 */
interface CallableInput {
  fun manualMap(): MutableMap<String, Any?>
  fun fieldsToHash(): List<Any?>
}
