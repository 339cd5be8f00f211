/*
 * Sends hashtags to a server analysis call over several rounds and saves each round's results to
 * the local tag statistics table. Non-pro users whose analyze action is not free have their list
 * cut to a configured limit first. After each round, only the hashtags the server flags for client
 * retrieval are sent again, together with responses fetched by the upload worker. The loop ends
 * when no tags remain, when the configured round count is reached, or when a call fails.
 */
package lanrozo.app.algorithm

import lanrozo.app.App
import lanrozo.app.appdata.room.tables.TagStats
import lanrozo.app.billing.BillingManager
import lanrozo.app.callables.input.TagAnalyzerInput
import lanrozo.app.callables.output.TagAnalyzeInfoContainerOutput
import lanrozo.app.callutil.CallableServices
import lanrozo.app.enums.EUserActions
import lanrozo.app.util.AppConfig
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.takeLimited
import lanrozo.app.workers.TagUploadWorker

class TagAnalyzeRunner(private val hashtagList: List<String>) : AbstractRunner() {

  private suspend fun analyzeServer(list: List<String>): Pair<Int, Throwable?> {
    var pendingTags = if (!BillingManager.isPro() && !EUserActions.ANALYZE.isFree())
      list.takeLimited(0, AppConfig.analyzeLimit())
    else list

    var count = 0

    for (round in 1..AppConfig.analyzeCount()) {
      // Round 1 sends no client responses, while later rounds attach whatever the upload worker
      // collected for the tags still pending.
      val responses = if (round == 1L) null else
        TagUploadWorker.getResponsesForHashtags(pendingTags)

      count++

      val output = try {
        // The flag is false on the last round or when fetched responses are empty; on round 1
        // responses is null, so the size reads as -1 and the flag is true unless round 1 is also
        // the last.
        val isServerReady = round != AppConfig.analyzeCount() && (responses?.size ?: -1) != 0
        val analyzeOutput =
          CallableServices.callHashtagAnalyze(
            TagAnalyzerInput(pendingTags, isServerReady, responses)
          )

        saveAnalyzeInfos(analyzeOutput)
        analyzeOutput
      } catch (tx: Throwable) {
        // Returns the number of rounds attempted, including the failing one, together with the
        // error; run() ignores this pair.
        return Pair(count, tx)
      }

      // Hashtags the server still wants retrieved on the client go into the next round
      pendingTags = output.analyzeInfos.filter { it.retrieveOnClient }.map { it.hashtag }

      if (pendingTags.isEmpty()) {
        break
      }
    }

    return Pair(count, null)
  }

  private suspend fun saveAnalyzeInfos(output: TagAnalyzeInfoContainerOutput) {
    App.instance.database.tagAnalysisDao().insert(
      output.analyzeInfos.map {
        // Missing counts are stored as -1, and the normalized tag fills both key-like columns.
        TagStats(
          it.hashtag.normalizeTag(),
          it.hashtag.normalizeTag(),
          it.comments ?: -1,
          it.likes ?: -1,
          it.posts ?: -1,
          it.hashtag.normalizeTag().length
        )
      })
  }

  suspend fun run() {
    analyzeServer(hashtagList)
  }
}
