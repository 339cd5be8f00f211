// Stand-in for com.google.firebase.functions.HttpsCallableReference: call() encodes the request to
// JSON as the real client does (maps, lists, org.json objects and plain values; anything else
// fails), hands it to standin.server.Backend on a background thread and decodes the answer into
// plain maps and lists. An unknown function name fails the task.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONArray
import org.json.JSONObject
import standin.server.Backend

class HttpsCallableReference internal constructor(private val name: String) {
  fun call(data: Any?): Task<HttpsCallableResult> {
    val source = TaskCompletionSource<HttpsCallableResult>()
    val wire = try {
      JSONObject().put("data", encode(data)).toString()
    } catch (e: Exception) {
      source.setException(e)
      return source.task
    }
    Backend.executor.execute {
      try {
        val request = decode(JSONObject(wire).get("data"))
        val answer = JSONObject().put("result", encode(Backend.call(name, request))).toString()
        source.setResult(HttpsCallableResult(decode(JSONObject(answer).get("result"))))
      } catch (e: Exception) {
        source.setException(e)
      }
    }
    return source.task
  }

  private fun encode(value: Any?): Any = when (value) {
    null -> JSONObject.NULL
    is JSONObject, is JSONArray, is String, is Number, is Boolean -> value
    is Map<*, *> -> JSONObject().also { o -> value.forEach { (k, v) -> o.put(k.toString(), encode(v)) } }
    is Iterable<*> -> JSONArray().also { a -> value.forEach { a.put(encode(it)) } }
    else -> throw IllegalArgumentException("Object cannot be encoded in JSON: $value")
  }

  private fun decode(value: Any?): Any? = when (value) {
    null, JSONObject.NULL -> null
    is JSONObject -> value.keys().asSequence().associateWithTo(LinkedHashMap<String, Any?>()) { decode(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { decode(value.get(it)) }
    else -> value
  }
}
