// Stand-in for retro.falconapi.errors.FalconError (the maker's tag-search library): a failed
// tag-search or hashtag-page request.
package retro.falconapi.errors

open class FalconError(message: String?, cause: Throwable? = null) : Exception(message, cause)
