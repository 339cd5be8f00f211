/*
 * Exercises CallableServices, imported as S, against Backend: each test runs a service in
 * runBlocking and compares the decoded output with what Backend answers. The first three tests
 * check normal answers: a text's tags split into normal and banned lists, related tags with their
 * counts, and uploaded tags that a later containing search finds. The last test fails one call at
 * a time and checks which fallback each service returns, or that it throws. Backend is reset after
 * every test, and only once app start is done, because app start's own calls reach the same
 * Backend.
 */
package lanrozo.app.callutil

import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.callables.input.CheckBannedTagsInput
import lanrozo.app.callables.input.DeviceRegisterInput
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.callables.input.HashtagSetActionType
import lanrozo.app.callables.input.HashtagsUploadInput
import lanrozo.app.callables.input.RelatedCollectionsInput
import lanrozo.app.callables.input.SearchBannedTagsInput
import lanrozo.app.callables.input.SearchUploadInput
import lanrozo.app.callables.input.SearchUploadInputData
import lanrozo.app.callables.input.TagAnalyzerInput
import lanrozo.app.callables.input.TagContainingInternalInput
import lanrozo.app.callables.input.TagFinderInput
import lanrozo.app.callables.input.TagRelatedInput
import lanrozo.app.callables.output.CheckBannedTagsOutput
import lanrozo.app.callutil.CallableServices as S
import lanrozo.app.errors.ServerError
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.Backend

/** The server's answers through CallableServices, with the backend stand-in behind it. */
@RunWith(RobolectricTestRunner::class)
class CallableServicesTest {
  /** Waits for this test's app start, so its calls don't reach the next test's backend. */
  @After
  fun resetBackend() {
    waitUntil { DisplayUtils.getAppStartCachedLastTime() > 0 }
    // Clears what this test left in Backend, so tags uploaded here don't turn up in another test's
    // search; uploadsShowInALaterSearch's first assertion relies on that.
    Backend.reset()
  }

  @Test
  fun bannedCheckSplitsTheTextsTags() = runBlocking {
    // Mixed case and words without '#' are in the text on purpose: only the four hashtags count.
    val out = S.callCheckBannedTags(CheckBannedTagsInput("Sunny #travel day #FoodPorn #cat #likeforlike"))
    // Tags come back lower-cased and without '#', so FoodPorn becomes foodporn; normal tags go in
    // the first list and banned tags in the second, each in text order.
    assertEquals(CheckBannedTagsOutput(listOf("travel", "cat"), listOf("foodporn", "likeforlike")), out)
  }

  @Test
  fun relatedTagsComeBackWithCounts() = runBlocking {
    // The input keeps its '#' and capital letter, yet the answer must still leave out 'travel'
    // itself, as the last assertion checks.
    val out = S.callHashtagRelated(TagRelatedInput("#Travel", 60)).hashtags
    // Only the first three entries are pinned, in falling mediaCount order: 198772310 > 143002891
    // > 112876004.
    assertEquals(
      listOf("travelgram" to 198772310L, "wanderlust" to 143002891L, "instatravel" to 112876004L),
      out.take(3).map { it.tag to it.mediaCount }
    )
    assertTrue(out.none { it.tag == "travel" })
  }

  @Test
  fun uploadsShowInALaterSearch() = runBlocking {
    // The search must be empty before anything is uploaded, so the later results come only from
    // the two uploads below.
    val query = TagContainingInternalInput("zzqtag")
    assertTrue(S.callHashtagContainingInternal(query).results.isEmpty())
    // Shaped like a hashtag page: the name sits under graphql.hashtag and the post count under
    // edge_hashtag_to_media.count, which is where 1234 is later read from.
    val page = JSONObject(mapOf("graphql" to mapOf("hashtag" to mapOf(
      "name" to "zzqtagone", "edge_hashtag_to_media" to mapOf("count" to 1234)))))
    // Two upload paths feed one search: a whole page with its tag name here, and a bare name with
    // a count on the next line.
    S.callHashtagsUpload(HashtagsUploadInput(listOf("zzqtagone"), listOf(page)))
    S.callSearchDataUpload(SearchUploadInput(listOf(SearchUploadInputData("zzqtagtwo", 99))))
    // Both tags must appear, each with the count its upload carried.
    assertEquals(
      listOf("zzqtagone" to 1234L, "zzqtagtwo" to 99L),
      S.callHashtagContainingInternal(query).results.map { it.name to it.media_count }
    )
  }

  @Test
  fun aFailedCallEndsInEachFunctionsFallback() {
    // App start's own calls (device register, app-start data) are done first.
    waitUntil { DisplayUtils.getAppStartCachedLastTime() > 0 }
    // Arms Backend to fail exactly one call and runs the service. failNext falling back to 0
    // proves the call reached Backend, so the value checked afterwards is the service's fallback.
    fun <T> failed(call: suspend () -> T): T = runBlocking {
      Backend.failNext = 1
      call().also { assertEquals(0, Backend.failNext) }
    }
    // Fallbacks differ by service: true for the analytics log, null for app-start info and device
    // register, empty outputs for the list services, and the retry delay for the device check.
    assertTrue(failed { S.callAnalyticsEventLogged("first_open") })
    assertNull(failed { S.callAppStartTagAndCollectionInfo() })
    assertEquals(CheckBannedTagsOutput(), failed { S.callCheckBannedTags(CheckBannedTagsInput("#foodporn")) })
    assertEquals(JsonUtils.delayBeforeRetry(), failed { S.callDeviceCheck() })
    assertNull(failed { S.callDeviceRegister(DeviceRegisterInput("token")) })
    assertTrue(failed { S.callHashtagAnalyze(TagAnalyzerInput(listOf("travel"), true, null)) }.analyzeInfos.isEmpty())
    assertTrue(failed { S.callHashtagContainingInternal(TagContainingInternalInput("travel")) }.results.isEmpty())
    assertTrue(failed { S.callHashtagRelated(TagRelatedInput("travel", 60)) }.hashtags.isEmpty())
    assertTrue(failed { S.callRelatedCollections(RelatedCollectionsInput(listOf("travel"))) }.collections.isEmpty())
    assertTrue(failed { S.callSearchBannedTags(SearchBannedTagsInput("follow")) }.bannedTags.isEmpty())
    val action = HashtagSetActionInput(HashtagSetActionType.CREATE, "Sea", listOf("sea", "sun"), null, null)
    // This service returns nothing worth checking; instead, its actionId must still get a
    // timestamp in the logs table even though the call failed.
    failed { S.callHashtagSetActionCore(action) }
    assertNotNull(runBlocking { App.instance.database.logsDao().getTimestamp(action.generateActionId()) })
    // callHashtagFind has no fallback: the ServerError must reach the caller, and getting as far
    // as fail means it was swallowed.
    try {
      failed { S.callHashtagFind(TagFinderInput("travel")) }
      fail("callHashtagFind returned")
    } catch (e: ServerError) {
    }
  }
}
