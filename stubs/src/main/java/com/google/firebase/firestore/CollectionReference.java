// Stand-in for com.google.firebase.firestore.CollectionReference (Firestore client, not served
// here): names the documents of one collection of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

public class CollectionReference {
  private final FirebaseFirestore firestore;
  private final String path;

  CollectionReference(FirebaseFirestore firestore, String path) {
    this.firestore = firestore;
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public DocumentReference document(String documentPath) {
    return new DocumentReference(firestore, path + "/" + documentPath);
  }
}
