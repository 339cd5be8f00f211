package lanrozo.app.firestore.repository

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import lanrozo.app.firestore.DocumentReference
import lanrozo.app.firestore.UpdateBuilder
import com.google.firebase.firestore.DocumentReference as FirestoreDocument

/**
 * The token document of this device.
 */
class TokenReference(document: FirestoreDocument) : DocumentReference<TokenDoc, UpdateBuilder>() {
  init {
    documentReference = document
  }

  override fun createDocument() = UpdateBuilder()

  /**
   * Merges the token into the document with a fresh updateTime. The task fails with the write's
   * error.
   */
  fun saveToken(token: String): Task<*> {
    val source = TaskCompletionSource<Void?>()
    setAsync(TokenDoc(token)) { error ->
      if (error == null) source.setResult(null) else source.setException(error)
    }
    return source.task
  }
}
