/*
 * Per-hashtag counts that may each be null; retrieveOnClient defaults to false when not passed.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagAnalyzeInfoOutput(val hashtag:String,val likes:Long?,val comments:Long?,
                                val posts:Long?,val retrieveOnClient:Boolean = false):BaseOutput()
