// Stand-in for com.google.firebase.functions.HttpsCallableResult: data is the decoded answer (maps,
// lists, strings, numbers, booleans or null).
package com.google.firebase.functions

class HttpsCallableResult internal constructor(val data: Any?)
