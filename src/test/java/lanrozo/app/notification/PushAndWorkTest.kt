/*
 * Tests MyFirebaseMessagingService and the work its messages start: notification pushes, tag
 * updates, billing and config pushes, token storage, the search-upload worker and set-action
 * events. The service is built per test instance with Robolectric and fed RemoteMessages through
 * send. Answers and recorded calls come from Backend, and tokens go to the in-memory
 * FirebaseFirestore. tearDown resets Backend, then clears Firestore's documents map and
 * ShownMessages' list and LiveData by reflection, since that state is static and would carry into
 * the next test.
 */
package lanrozo.app.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import hashtagmanager.app.R
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.activities.MainActivity
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM.CONTAINING_RESULTS
import lanrozo.app.billing.BillingManager
import lanrozo.app.callables.input.*
import lanrozo.app.callutil.CallableServices
import lanrozo.app.customview.MessageCenterIconView
import lanrozo.app.usercache.ContextRegistry
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.waitUntil
import lanrozo.app.workers.TagSearchUploadWorker
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.Backend

/** Push messages and token, background uploads and reports, the message icon. */
@RunWith(RobolectricTestRunner::class)
class PushAndWorkTest {
  private val app = App.instance
  /**
   * JUnit builds a new test instance for each test, so each test gets a fresh service.
   */
  private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
  private val manager = app.getSystemService(NotificationManager::class.java)

  @After
  fun tearDown() {
    Backend.reset()
    // The documents map is private, so reflection is the only way to empty it here.
    FirebaseFirestore::class.java.getDeclaredField("documents").let {
      it.isAccessible = true
      (it.get(FirebaseFirestore.getInstance()) as MutableMap<*, *>).clear()
    }
    shown("messages").clear()
    // The public LiveData is cast back to MutableLiveData so it can be set to an empty list.
    @Suppress("UNCHECKED_CAST")
    (ShownMessages.messages() as MutableLiveData<List<ShownMessage>>).value = emptyList()
  }

  /**
   * Reads a private static list of ShownMessages by field name.
   */
  private fun shown(name: String) =
    ShownMessages::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableList<*>

  private fun send(vararg data: Pair<String, String>) =
    service.onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(*data)).build())

  private fun titles() = shadowOf(manager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

  @Test
  fun showNotificationMessagePostsOnItsChannelAndTheIconCountsAndListsIt() {
    assertNotNull(manager.getNotificationChannel("messages"))
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val icon = activity.findViewById<MessageCenterIconView>(R.id.main_message_center)
    val count = icon.findViewById<TextView>(R.id.msg_count)
    val before = shown("messages").size
    // The gcm.n.* keys give the message a notification part with this title and body;
    // notificationId 7 is the id it is posted under.
    send("showNotification" to "1", "notificationId" to "7", "gcm.n.e" to "1", "gcm.n.title" to "Sale",
      "gcm.n.body" to "Today only")
    val posted = shadowOf(manager).getNotification(7)
    assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("messages", posted.channelId)
    // The icon's count rises by exactly one for the new message.
    waitUntil { count.text == "${before + 1}" }
    icon.performClick()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // The icon's dialog lists a message as its title and body on two lines.
    assertEquals("Sale\nToday only", dialog.listView.adapter.getItem(0))
  }

  @Test
  fun tagUpdateMessageRunsTheUploadWorkerAndTheBackendThenKnowsBothTags() {
    // For each tag, whether Backend knows its post count; both start unknown.
    fun analyzed() = runBlocking {
      CallableServices.callHashtagAnalyze(TagAnalyzerInput(listOf("kitten", "sun"), false, null))
    }.analyzeInfos.map { it.posts != null }
    assertEquals(listOf(false, false), analyzed())
    // tag_update carries comma-separated tags, and the worker it starts must make Backend know
    // both, so polling allows 20 s.
    send("type" to "tag_update", "hashtags" to "kitten,sun")
    waitUntil(20_000) { analyzed() == listOf(true, true) }
  }

  @Test
  fun otherMessagesReverifyRefreshAndScheduleTheirNotifications() {
    send("subsVerify" to "token")
    // This push leaves the user not pro.
    assertFalse(BillingManager.isPro())
    send("refreshConfig" to "1")
    waitUntil { DisplayUtils.getAppStartCachedLastTime() > 0 }
    val refreshed = DisplayUtils.getAppStartCachedLastTime()
    // Sleeps 5 ms so the forced refresh's time can be strictly later than the first one.
    Thread.sleep(5)
    // The app-start data was just fetched: only the push skips the throttle.
    send("refreshAppStart" to "1")
    waitUntil { DisplayUtils.getAppStartCachedLastTime() > refreshed }
    send("promoNotification" to "sale")
    send("periodic" to "daily")
    // The promo and periodic pushes each post a notification with their own title string.
    waitUntil(20_000) { titles().containsAll(listOf(app.getString(R.string.msg_promo_title), app.getString(R.string.msg_periodic_title))) }
    // The periodic work waits for its next day.
    waitUntil { WorkManager.getInstance(app).getWorkInfosForUniqueWork("PERIODIC_daily").get().single().state == WorkInfo.State.ENQUEUED }
  }

  @Test
  fun newTokenIsStoredInTheTokenDocumentAndLocally() {
    // Must write the token with an updateTime to tokens/<deviceId> in Firestore, and save it under
    // fcm_token in the app_util preferences.
    service.onNewToken("tok-1")
    val doc = FirebaseFirestore.getInstance().collection("tokens")
      .document(ContextRegistry.userContext.deviceId).get().result
    assertEquals("tok-1", doc.get("token"))
    assertNotNull(doc.get("updateTime"))
    assertEquals("tok-1", app.getSharedPreferences("app_util", Context.MODE_PRIVATE).getString("fcm_token", null))
  }

  @Test
  fun cachedSearchResultsUploadAsOneEntryPerTagWithTheHigherCountAndAreCleared() {
    // Calls recorded before this test are skipped by dropping the first start entries.
    val start = Backend.received.size
    val dao = app.database.dataCacheDao()
    fun row(count: Long) = DataCacheEntity(type = CONTAINING_RESULTS, index = 0,
      value = JsonUtils.gson.toJson(SearchUploadInput(listOf(SearchUploadInputData("zebu", count)))))
    // Two cached rows for 'zebu', with counts 10 and 50. The worker must send one entry carrying
    // 50 in a single hashtags-searchUpload call, then delete both rows.
    runBlocking { dao.insertAll(row(10), row(50)) }
    TagSearchUploadWorker.enqueue()
    waitUntil(20_000) { runBlocking { dao.getAllByType(CONTAINING_RESULTS, 10) }.isEmpty() }
    val uploads = Backend.received.drop(start).filter { it.first == "hashtags-searchUpload" }
    assertEquals(listOf(mapOf("name" to "zebu", "mediaCount" to 50)), uploads.single().second["tags"])
  }

  @Test
  fun setActionsAreSentOncePerDelayPerEventAndOncePerCachedActionId() {
    val start = Backend.received.size
    fun act(vararg tags: String) = HashtagSetActionInput(HashtagSetActionType.CREATE, "t", tags.toList(), null, null)
      .also { runBlocking { CallableServices.callHashtagSetActionCore(it) } }
    // The first set is sent; b1 follows within the per-event delay and is not sent.
    val first = act("a1", "a2")
    act("b1")
    // Past the per-event delay, the same set is still within its cache time; a new one goes.
    app.getSharedPreferences("app_util", Context.MODE_PRIVATE).edit()
      .putLong("event_sent_" + first.event, System.currentTimeMillis() - 61_000).apply()
    // The same tags give the same actionId, still cached, so this is not sent.
    act("a1", "a2")
    // New tags, and past the delay, so this one is sent.
    val last = act("c1")
    val sent = Backend.received.drop(start).filter { it.first == "hashtags-event" }.map { it.second["actionId"] }
    // Exactly two events were sent, in order: the first set and the last.
    assertEquals(listOf(first.generateActionId(), last.generateActionId()), sent)
  }

  @Test
  fun firstStartRegistersTheDeviceAndLogsTheFirstStartEvent() {
    // Registration is done once app start sets this flag; after that, the device check answers
    // something other than the retry delay, and the first-start event logs true.
    waitUntil { app.getSharedPreferences("app_start", Context.MODE_PRIVATE).getBoolean("device_registered", false) }
    runBlocking {
      assertNotEquals(JsonUtils.delayBeforeRetry(), CallableServices.callDeviceCheck())
      assertTrue(CallableServices.callAnalyticsEventLogged(App.FIRST_START_EVENT))
    }
  }
}
