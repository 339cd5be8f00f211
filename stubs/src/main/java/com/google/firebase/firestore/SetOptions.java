// Stand-in for com.google.firebase.firestore.SetOptions (Firestore client, not served here).
package com.google.firebase.firestore;

public final class SetOptions {
  private static final SetOptions MERGE = new SetOptions(true);

  final boolean merge;

  private SetOptions(boolean merge) {
    this.merge = merge;
  }

  /** set() then changes only the fields it is given and keeps the others. */
  public static SetOptions merge() {
    return MERGE;
  }
}
