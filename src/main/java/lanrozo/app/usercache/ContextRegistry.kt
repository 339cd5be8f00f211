/*
 * Holds one shared instance per context class and id, keyed by the class name plus the id.
 * getOrCreate looks in memory first, then reads JSON saved in private shared preferences, and
 * finally builds the object by reflection. The user context is created once, when this object is
 * first initialised.
 */
package lanrozo.app.usercache

import android.content.Context
import android.content.SharedPreferences
import lanrozo.app.App
import lanrozo.app.usercache.device.UserContext
import lanrozo.app.util.JsonUtils

object ContextRegistry {
    abstract class BaseContext(private val contextId: String)

    private val prefs: SharedPreferences = App.instance
        .getSharedPreferences("appdataspfm", Context.MODE_PRIVATE)
    private val contexts = mutableMapOf<String, BaseContext>()

    val userContext: UserContext = getOrCreate(UserContext::class.java, "UserContext")

    init {
        contexts[keyFor(UserContext::class.java, "UserContext")] = userContext
    }

    /**
     * Builds the object through a String constructor and falls back to the no-arg one if that
     * fails. Nothing in this object writes to prefs; it only reads them.
     */
    fun <T : BaseContext> getOrCreate(
        tClass: Class<T>,
        id: String
    ): T {
        val key = keyFor(tClass, id)
        val cached = contexts[key]
        // The key includes the class name, so a cached entry was created for this same class, and
        // the unchecked cast relies on that.
        if (cached != null) return cached as T

        val savedJson = prefs.getString(key, "")
        val instance = if (savedJson.isNullOrEmpty()) {
            // Prefer an (id) constructor, fall back to the no-arg one
            try {
                tClass.getDeclaredConstructor(String::class.java).newInstance(id)
            } catch (e: Throwable) {
                tClass.newInstance()
            }
        } else {
            JsonUtils.gson.fromJson(savedJson, tClass)
        }
        contexts[key] = instance
        return instance
    }

    /**
     * For example, UserContext with id "UserContext" gives
     * "lanrozo.app.usercache.device.UserContext_UserContext".
     */
    private fun <T : BaseContext> keyFor(c: Class<T>, id: String): String = c.name + "_" + id
}
