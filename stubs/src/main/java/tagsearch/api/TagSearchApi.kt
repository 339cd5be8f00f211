// Stand-in for tagsearch.api.TagSearchApi (the maker's tag-search library): hands out the client.
package tagsearch.api

class TagSearchApi {
  private val client = TagSearchClient()

  fun getService(): TagSearchClient = client
}
