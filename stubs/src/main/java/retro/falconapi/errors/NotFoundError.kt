// Stand-in for retro.falconapi.errors.NotFoundError (the maker's tag-search library): the hashtag
// has no page.
package retro.falconapi.errors

class NotFoundError(tag: String) : FalconError("No hashtag page for $tag")
