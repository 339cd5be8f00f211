package lanrozo.app.firestore.repository

import com.google.firebase.firestore.FirebaseFirestore
import lanrozo.app.usercache.ContextRegistry

/**
 * Entry point to the app's Firestore documents.
 */
object FirestoreRepository {
  fun firestore(): Repository = Repository(FirebaseFirestore.getInstance())

  class Repository(private val db: FirebaseFirestore) {
    /**
     * This device's document in "tokens", named by its device id.
     */
    fun tokens(): TokenReference =
      TokenReference(db.collection("tokens").document(ContextRegistry.userContext.deviceId))
  }
}
