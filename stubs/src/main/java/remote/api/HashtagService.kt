// Stand-in for remote.api.HashtagService and remote.api.hashtagService() (the maker's HTTP client):
// the public page of a hashtag, served from standin.server.Backend's data.
package remote.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retro.falconapi.errors.FalconError
import retro.falconapi.errors.NotFoundError
import standin.server.Backend

fun RemoteClient.hashtagService(): HashtagService = HashtagService()

class HashtagService {
  /**
   * The page {"graphql":{"hashtag":{...}}}; throws NotFoundError for an unknown tag and FalconError
   * when the request fails.
   */
  suspend fun searchForHashtag(tag: String): JSONObject = withContext(Dispatchers.IO) {
    val page = try {
      Backend.hashtagPage(tag)
    } catch (e: Exception) {
      throw FalconError(e.message, e)
    }
    page ?: throw NotFoundError(tag)
  }
}
