// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Firestore client, not served here):
// one in-process instance holding every document in memory, keyed by its path.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
  private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

  /** Document path ("tokens/abc") to its fields. Guarded by itself. */
  final Map<String, Map<String, Object>> documents = new HashMap<>();

  private FirebaseFirestore() {}

  public static FirebaseFirestore getInstance() {
    return INSTANCE;
  }

  public CollectionReference collection(String collectionPath) {
    return new CollectionReference(this, collectionPath);
  }
}
