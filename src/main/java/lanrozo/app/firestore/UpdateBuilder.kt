/*
 * Gathers field name/value pairs through addField and sends them in one update, together with a
 * fresh updateTime. The lists are never cleared, so a second updateTimestamp call sends the same
 * fields again.
 */
package lanrozo.app.firestore

import com.google.android.gms.tasks.Task

open class UpdateBuilder {
    private val fieldNames = ArrayList<String>()
    private val fieldValues = ArrayList<Any?>()

    lateinit var documentReference: com.google.firebase.firestore.DocumentReference

    /**
     * Returns this cast to F so calls can be chained. The caller's F must match the builder's real
     * type, or the cast fails where the result is used.
     */
    fun <F : UpdateBuilder> addField(name: String, value: Any?): F {
        fieldNames.add(name)
        fieldValues.add(value)
        return this as F
    }

    fun updateTimestamp(callback: ((Exception?) -> Unit)?) {
        // With no fields queued, nothing is written, not even updateTime, and the callback gets
        // null at once.
        if (fieldNames.isEmpty()) {
            callback?.invoke(null)
            return
        }

        // Field names and values interleaved, as update() expects them
        val keyValues = arrayOfNulls<Any>(fieldNames.size * 2)
        // For example, fields a=1 and b=2 become [a, 1, b, 2].
        for (i in fieldNames.indices) {
            keyValues[i * 2] = fieldNames[i]
            keyValues[i * 2 + 1] = fieldValues[i]
        }
        // updateTime goes in as the first pair and the queued pairs follow as varargs.
        val updateTaskResult = documentReference.update("updateTime",
                System.currentTimeMillis(),
                *keyValues)
        updateTaskResult.addOnCompleteListener { task -> handleCompletion(callback, task) }
    }

    /**
     * Uses the same check order as DocumentReference, but here the callback may be null, so every
     * outcome is skipped when none was given.
     */
    private fun handleCompletion(callback: ((Exception?) -> Unit)?, task: Task<*>) {
        if (task.isSuccessful) {
            callback?.invoke(null)
        } else if (task.isCanceled) {
            callback?.invoke(Exception("Task is cancelled."))
        } else if (task.exception != null) {
            callback?.invoke(task.exception!!)
        } else {
            callback?.invoke(Exception("Unknown error."))
        }
    }
}
