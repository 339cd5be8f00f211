// Stand-in for com.google.firebase.functions.FirebaseFunctions (Firebase Functions client): its
// callables are answered by the in-process backend standin.server.Backend.
package com.google.firebase.functions

class FirebaseFunctions private constructor() {
  fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)

  companion object {
    private val instance = FirebaseFunctions()

    @JvmStatic
    fun getInstance(): FirebaseFunctions = instance
  }
}
