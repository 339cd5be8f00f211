/*
 * Result wrapping a list of per-hashtag analysis entries.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagAnalyzeInfoContainerOutput(val analyzeInfos:List<TagAnalyzeInfoOutput>): BaseOutput()
