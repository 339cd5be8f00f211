/*
 * Wraps a Firestore document reference for one document type. setAsync stamps updateTime, writes
 * the whole object (merging by default) and reports to an optional callback: null on success, an
 * Exception otherwise. createNew returns a type-specific UpdateBuilder on the same reference for
 * partial updates. documentReference must be assigned before either call.
 */
package lanrozo.app.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.SetOptions

abstract class DocumentReference<in T : BaseDocument, F : UpdateBuilder> {
    lateinit var documentReference: com.google.firebase.firestore.DocumentReference

    fun setAsync(
            obj: T,
            options: SetOptions = SetOptions.merge(),
            callback: ((Exception?) -> Unit)?
    ) {
        obj.updateTime = System.currentTimeMillis()
        setWithCallback(obj, options, callback)
    }

    private fun setWithCallback(
            obj: Any,
            options: SetOptions,
            callback: ((Exception?) -> Unit)?
    ) {
        val task = documentReference.set(obj, options)
        // With no callback the write still starts, but its outcome is not observed.
        if (callback != null) {
            task.addOnCompleteListener { completedTask ->
                onSetComplete(
                        callback,
                        completedTask
                )
            }
        }
    }

    /**
     * Checks run in order: success first, then cancellation, then the task's own exception, then a
     * generic fallback error.
     */
    private fun onSetComplete(callback: (Exception?) -> Unit, task: Task<*>) {
        if (task.isSuccessful) {
            callback.invoke(null)
        } else if (task.isCanceled) {
            callback(Exception("Task is cancelled."))
        } else if (task.exception != null) {
            callback(task.exception!!)
        } else {
            callback(Exception("Unknown error."))
        }
    }

    protected abstract fun createDocument(): F
    fun createNew(): F {
        val childDocument = createDocument()
        // The builder's own lateinit reference is filled here, which updateTimestamp needs.
        childDocument.documentReference = documentReference
        return childDocument
    }

    class ResultDoesNotExistException : Exception("Result does not exist.")
}
