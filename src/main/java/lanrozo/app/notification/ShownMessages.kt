package lanrozo.app.notification

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import lanrozo.app.App
import lanrozo.app.util.JsonUtils

data class ShownMessage(val id: Int, val title: String, val body: String, val time: Long)

/**
 * Every notification shown so far, newest first, kept in private preferences so the message icon
 * still counts and lists them after a restart.
 */
object ShownMessages {
  private const val KEY = "messages"

  private val messages: MutableList<ShownMessage> = load()
  private val liveData = MutableLiveData<List<ShownMessage>>(messages.toList())

  fun messages(): LiveData<List<ShownMessage>> = liveData

  /**
   * Callable from any thread; observers get the new list on the main thread.
   */
  fun add(message: ShownMessage) {
    synchronized(messages) {
      messages.add(0, message)
      prefs().edit().putString(KEY, JsonUtils.gson.toJson(messages)).apply()
      liveData.postValue(messages.toList())
    }
  }

  private fun load(): MutableList<ShownMessage> {
    val saved = prefs().getString(KEY, null) ?: return mutableListOf()
    return JsonUtils.gson.fromJson(saved, Array<ShownMessage>::class.java).toMutableList()
  }

  private fun prefs() = App.instance.getSharedPreferences("shown_messages", Context.MODE_PRIVATE)
}
