// Stand-in for tagsearch.api.TagSearchClient (the maker's tag-search library): the containing-search
// of the remote tag-search API, answered by standin.server.Backend on a background thread.
package tagsearch.api

import retro.falconapi.errors.FalconError
import retro.falconapi.models.output.Containers.TagResultContainer
import retro.falconapi.models.output.FalconTagOutput
import retrofit2.Response
import standin.server.Backend

class TagSearchClient {
  /**
   * Tags whose name contains query, most posts first; success or failure is called on a background
   * thread.
   */
  fun searchTags(
    query: String,
    success: (Response<TagResultContainer>) -> Unit,
    failure: (FalconError) -> Unit
  ) {
    Backend.executor.execute {
      val tags = try {
        Backend.searchTags(query)
      } catch (e: Exception) {
        failure(FalconError(e.message, e))
        return@execute
      }
      success(Response.success(TagResultContainer().apply {
        results = tags.map { t ->
          FalconTagOutput(t.name).apply {
            id = Backend.tagId(t.name)
            media_count = t.postCount.toString()
          }
        }.toMutableList()
      }))
    }
  }
}
