// Stand-in for the app's server: its callable functions (reached through the
// com.google.firebase.functions stand-in), the tag-search API (tagsearch.api) and the per-hashtag
// page (remote.api). One in-process backend, seeded from standin/backend-data.json, that computes
// every answer from the request and its (mutable) data; uploads and events are merged back in.
//
// For tests:
// - Backend.reset() reloads the data file and forgets received requests, events and devices;
// - Backend.failNext = n makes the next n requests (callables, tag search, hashtag page) fail;
// - Backend.received lists the callable requests received, in order (name to request map).
package standin.server

import com.google.gson.Gson
import org.json.JSONObject
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** A failed request; code is the Firebase Functions error code (not-found, invalid-argument ...). */
class BackendError(val code: String, message: String) : Exception(message)

object Backend {
  class Tag(
    var name: String,
    var postCount: Long,
    var likes: Long?,
    var comments: Long?,
    var related: List<String>,
    var dayChange: Long,
    var weekChange: Long,
    var banned: Boolean,
    /** Whether the server holds the tag's stats; if not, analyze asks the client for its page. */
    var analyzed: Boolean
  )

  private class TagCollection(val tags: List<String>, var copyCount: Long, var listCount: Long, val ageHours: Long)

  private class Category(val title: String, val image: String, val tags: List<String>)
  private class Presets(val categories: List<Category>)
  private class Data(
    val bannedUpdatedHoursAgo: Long,
    val listsUpdatedHoursAgo: Long,
    val hashtags: List<Tag>,
    val collections: List<TagCollection>,
    val presets: Presets
  )

  private class Device(val creationTime: Long, var token: String?)

  /** Runs the calls off the caller's thread, as the network does. */
  val executor: ExecutorService = Executors.newCachedThreadPool { r ->
    Thread(r, "standin-backend").apply { isDaemon = true }
  }

  @Volatile var failNext = 0
  val received: MutableList<Pair<String, Map<String, Any?>>> = CopyOnWriteArrayList()

  private lateinit var data: Data
  private val tags = LinkedHashMap<String, Tag>()
  /** Each collection with its creation time. */
  private val collections = mutableListOf<Pair<TagCollection, Long>>()
  private val devices = mutableMapOf<String, Device>()
  private val savedEvents = mutableSetOf<String>()
  private var listsUpdatedAtMs = 0L

  private val functions: Map<String, (Map<String, Any?>) -> Any?> = mapOf(
    "hashtags-find" to ::find,
    "hashtags-related" to ::related,
    "hashtags-containingInternal" to ::containingInternal,
    "hashtags-analyze" to ::analyze,
    "hashtags-checkBannedTags" to ::checkBannedTags,
    "hashtags-searchBannedTags" to ::searchBannedTags,
    "hashtags-relatedCollections" to ::relatedCollections,
    "hashtags-appStartTagAndCollectionInfo" to ::appStart,
    "hashtags-upload" to ::upload,
    "hashtags-searchUpload" to ::searchUpload,
    "hashtags-event" to ::event,
    "device-register" to ::deviceRegister,
    "analytics-deviceCheckCall" to ::deviceCheck,
    "analytics-analyticsEventCheckCallV2" to ::analyticsEventCheck
  )

  init {
    reset()
  }

  @Synchronized
  fun reset() {
    val text = Backend::class.java.classLoader!!.getResourceAsStream("standin/backend-data.json")!!
      .bufferedReader().use { it.readText() }
    data = Gson().fromJson(text, Data::class.java)
    val now = System.currentTimeMillis()
    tags.clear()
    data.hashtags.forEach { tags[it.name] = it }
    collections.clear()
    data.collections.forEach { collections.add(it to now - TimeUnit.HOURS.toMillis(it.ageHours)) }
    devices.clear()
    savedEvents.clear()
    received.clear()
    failNext = 0
    listsUpdatedAtMs = now - TimeUnit.HOURS.toMillis(data.listsUpdatedHoursAgo)
  }

  /**
   * Runs the callable [name] on [request] (plain maps, lists and values) and returns its plain answer.
   */
  @Synchronized
  fun call(name: String, request: Any?): Any? {
    val function = functions[name] ?: throw BackendError("not-found", "No function $name")
    takeFailure()
    val req = (request as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value }.orEmpty()
    if ((req["inputHash"] as? String)?.matches(Regex("[0-9a-f]{64}")) != true) {
      throw BackendError("invalid-argument", "Missing or bad inputHash")
    }
    received.add(name to req)
    return function(req)
  }

  /** The tag-search API: every known tag whose name contains [query], most posts first. */
  @Synchronized
  fun searchTags(query: String): List<Tag> {
    takeFailure()
    return containing(norm(query).replace(" ", "")).take(30)
  }

  /**
   * The public page of one hashtag, in the shape the client uploads (graphql.hashtag with its post
   * count, top posts with likes and comments, related tags); null for an unknown tag.
   */
  @Synchronized
  fun hashtagPage(tag: String): JSONObject? {
    takeFailure()
    val t = tags[norm(tag)] ?: return null
    val posts = t.likes?.let { likes ->
      val comments = t.comments ?: 0L
      listOf(-1L, 0L, 1L).map { k ->
        mapOf("node" to mapOf(
          "edge_liked_by" to mapOf("count" to likes + k * likes / 5),
          "edge_media_to_comment" to mapOf("count" to comments + k * comments / 5)
        ))
      }
    }.orEmpty()
    return JSONObject(mapOf("graphql" to mapOf("hashtag" to mapOf(
      "id" to tagId(t.name),
      "name" to t.name,
      "edge_hashtag_to_media" to mapOf("count" to t.postCount),
      "edge_hashtag_to_top_posts" to mapOf("edges" to posts),
      "edge_hashtag_to_related_tags" to mapOf("edges" to t.related.map { mapOf("node" to mapOf("name" to it)) })
    ))))
  }

  fun tagId(name: String): String = (name.hashCode().toLong() and 0xffffffffL).toString()

  private fun takeFailure() {
    if (failNext > 0) {
      failNext--
      throw BackendError("unavailable", "Backend made to fail")
    }
  }

  private fun norm(tag: String): String = tag.trim().removePrefix("#").lowercase()

  private fun Map<String, Any?>.str(key: String): String = this[key] as? String ?: ""

  private fun Map<String, Any?>.strings(key: String): List<String> =
    (this[key] as? List<*>).orEmpty().filterIsInstance<String>()

  private fun containing(q: String): List<Tag> =
    if (q.isEmpty()) listOf() else tags.values.filter { q in it.name }.sortedByDescending { it.postCount }

  private fun collectionMap(c: TagCollection) =
    mapOf("tags" to c.tags, "copyCount" to c.copyCount, "listCount" to c.listCount)

  /** Collections sharing the most of [names], then the most copied. */
  private fun collectionsFor(names: List<String>, limit: Int): List<Map<String, Any?>> {
    val set = names.map { norm(it) }.toSet()
    return collections.map { it.first }
      .map { c -> c to c.tags.count { it in set } }
      .filter { it.second > 0 }
      .sortedWith(compareByDescending<Pair<TagCollection, Int>> { it.second }.thenByDescending { it.first.copyCount })
      .take(limit)
      .map { collectionMap(it.first) }
  }

  /** Merges a retrieved page; returns its tag name and whether it carried counts. */
  private fun mergePage(page: Any?): Pair<String, Boolean>? {
    fun Any?.at(key: String): Any? = (this as? Map<*, *>)?.get(key)
    fun Any?.edges(): List<Any?> = (this.at("edges") as? List<*>).orEmpty()
    val h = page.at("graphql").at("hashtag")
    val name = norm(h.at("name") as? String ?: return null)
    val count = (h.at("edge_hashtag_to_media").at("count") as? Number)?.toLong() ?: return name to false
    val posts = h.at("edge_hashtag_to_top_posts").edges().map { it.at("node") }
    val likes = posts.mapNotNull { (it.at("edge_liked_by").at("count") as? Number)?.toLong() }
    val comments = posts.mapNotNull { (it.at("edge_media_to_comment").at("count") as? Number)?.toLong() }
    val related = h.at("edge_hashtag_to_related_tags").edges().mapNotNull { it.at("node").at("name") as? String }
    val t = tags.getOrPut(name) { Tag(name, 0, null, null, listOf(), 0, 0, false, false) }
    t.postCount = count
    t.likes = if (likes.isEmpty()) null else likes.sum() / likes.size
    t.comments = if (comments.isEmpty()) null else comments.sum() / comments.size
    if (related.isNotEmpty()) t.related = related.map { norm(it) }
    t.analyzed = true
    listsUpdatedAtMs = System.currentTimeMillis()
    return name to true
  }

  // --- the callable functions; request keys as the app's inputs write them ---

  /** {hashtag} -> {hashtags, clientRetrievalRequests, collections} */
  private fun find(req: Map<String, Any?>): Any {
    val key = norm(req.str("hashtag"))
    if (key.isEmpty()) throw BackendError("invalid-argument", "No hashtag")
    val first = tags[key]?.related.orEmpty()
    val names = LinkedHashSet<String>()
    names.add(key)
    names.addAll(first)
    names.addAll(containing(key).map { it.name })
    first.forEach { names.addAll(tags[it]?.related.orEmpty()) }
    val hashtags = names.take(30)
    return mapOf(
      "hashtags" to hashtags,
      "clientRetrievalRequests" to hashtags.filter { tags[it]?.analyzed != true },
      "collections" to collectionsFor(hashtags, 5)
    )
  }

  /** {tag, limit} -> {hashtags: [{tag, mediaCount}]} */
  private fun related(req: Map<String, Any?>): Any {
    val key = norm(req.str("tag"))
    val limit = (req["limit"] as? Number)?.toInt() ?: 30
    val names = LinkedHashSet<String>()
    names.addAll(tags[key]?.related.orEmpty())
    names.addAll(tags.values.filter { key in it.related }.map { it.name })
    names.addAll(containing(key).map { it.name })
    names.remove(key)
    return mapOf("hashtags" to names.take(limit).map { name ->
      mapOf("tag" to name, "mediaCount" to tags[name]?.postCount).filterValues { it != null }
    })
  }

  /** {query} -> {results: [{name, media_count, id}]} */
  private fun containingInternal(req: Map<String, Any?>): Any =
    mapOf("results" to containing(norm(req.str("query")).replace(" ", "")).take(50).map {
      mapOf("name" to it.name, "media_count" to it.postCount, "id" to tagId(it.name))
    })

  /**
   * {hashtags, isServerReady, responses} -> {analyzeInfos: [{hashtag, likes, comments, posts,
   * retrieveOnClient}]}. Reads the retrieved pages first; a tag without stats and without a page is
   * asked for (retrieveOnClient) while the client is ready to retrieve.
   */
  private fun analyze(req: Map<String, Any?>): Any {
    val paged = (req["responses"] as? List<*>).orEmpty().mapNotNull { mergePage(it)?.first }.toSet()
    val ready = req["isServerReady"] == true
    return mapOf("analyzeInfos" to req.strings("hashtags").map { norm(it) }.distinct().map { name ->
      val t = tags[name]
      if (t != null && t.analyzed) {
        mapOf("hashtag" to name, "likes" to t.likes, "comments" to t.comments, "posts" to t.postCount,
          "retrieveOnClient" to false)
      } else {
        mapOf("hashtag" to name, "likes" to null, "comments" to null, "posts" to null,
          "retrieveOnClient" to (ready && name !in paged))
      }
    })
  }

  /** {tags: text} -> {normalTags, bannedTags}: the text's hashtags split by the banned flag. */
  private fun checkBannedTags(req: Map<String, Any?>): Any {
    val found = Regex("#([\\p{L}\\p{N}_]+)").findAll(req.str("tags")).map { it.groupValues[1].lowercase() }
      .distinct().toList()
    val (banned, normal) = found.partition { tags[it]?.banned == true }
    return mapOf("normalTags" to normal, "bannedTags" to banned)
  }

  /** {tag} -> {bannedTags}: banned tags containing the query, by name. */
  private fun searchBannedTags(req: Map<String, Any?>): Any {
    val q = norm(req.str("tag"))
    return mapOf("bannedTags" to tags.values.filter { it.banned && q in it.name }.map { it.name }.sorted())
  }

  /** {tags} -> {collections: [{tags, copyCount, listCount}]} */
  private fun relatedCollections(req: Map<String, Any?>): Any =
    mapOf("collections" to collectionsFor(req.strings("tags"), 10))

  /**
   * {} -> {topTags, trendingTags, topCollections, trendingCollections, newCollections (each
   * {updatedAtIso, updatedAtMs, list}), mediaCount, bannedTagsCount {value, updatedAtMs}, presets
   * {categories: [{title, image, tags}]}}
   */
  private fun appStart(req: Map<String, Any?>): Any {
    fun container(list: List<Any>) = mapOf(
      "updatedAtIso" to Instant.ofEpochMilli(listsUpdatedAtMs).toString(),
      "updatedAtMs" to listsUpdatedAtMs,
      "list" to list
    )
    fun trend(t: Tag) = Math.round(t.weekChange * 10000.0 / maxOf(1L, t.postCount - t.weekChange)) / 100.0
    val open = tags.values.filter { !it.banned }
    return mapOf(
      "topTags" to container(open.sortedByDescending { it.postCount }.take(20)
        .map { mapOf("tag" to it.name, "mediaCount" to it.postCount) }),
      "trendingTags" to container(open.filter { it.weekChange > 0 }.sortedByDescending { trend(it) }.take(20)
        .map { mapOf("tag" to it.name, "dayChange" to it.dayChange, "weekChange" to it.weekChange,
          "trend" to trend(it), "mediaCount" to it.postCount) }),
      "topCollections" to container(collections.map { it.first }.sortedByDescending { it.copyCount }.take(10)
        .map { collectionMap(it) }),
      "trendingCollections" to container(collections.map { it.first }.sortedByDescending { it.listCount }.take(10)
        .map { collectionMap(it) }),
      "newCollections" to container(collections.sortedByDescending { it.second }.take(10)
        .map { collectionMap(it.first) }),
      "mediaCount" to tags.values.filter { it.analyzed }.sumOf { it.postCount },
      "bannedTagsCount" to mapOf(
        "value" to tags.values.count { it.banned },
        "updatedAtMs" to System.currentTimeMillis() - TimeUnit.HOURS.toMillis(data.bannedUpdatedHoursAgo)
      ),
      "presets" to mapOf("categories" to data.presets.categories.map {
        mapOf("title" to it.title, "image" to it.image, "tags" to it.tags)
      })
    )
  }

  /** {hashtags, responses} -> {}: the pages are merged into the data. */
  private fun upload(req: Map<String, Any?>): Any {
    (req["responses"] as? List<*>).orEmpty().forEach { mergePage(it) }
    return mapOf<String, Any?>()
  }

  /** {tags: [{name, mediaCount}]} -> {}: new names are added, known ones get the new count. */
  private fun searchUpload(req: Map<String, Any?>): Any {
    (req["tags"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().forEach {
      val name = norm(it["name"] as? String ?: return@forEach)
      val count = (it["mediaCount"] as? Number)?.toLong() ?: return@forEach
      tags.getOrPut(name) { Tag(name, count, null, null, listOf(), 0, 0, false, false) }.postCount = count
    }
    return mapOf<String, Any?>()
  }

  /** {actionId, event, type, title, tags, source, sourceId} -> {}: a created set becomes a new collection. */
  private fun event(req: Map<String, Any?>): Any {
    val set = req.strings("tags").map { norm(it) }
    if (req["type"] == "CREATE" && set.isNotEmpty() && collections.none { it.first.tags.toSet() == set.toSet() }) {
      collections.add(TagCollection(set, 0, 0, 0) to System.currentTimeMillis())
    }
    return mapOf<String, Any?>()
  }

  /** {deviceId, token} -> {} */
  private fun deviceRegister(req: Map<String, Any?>): Any {
    devices.getOrPut(req.str("deviceId")) { Device(System.currentTimeMillis(), null) }.token = req["token"] as? String
    return mapOf<String, Any?>()
  }

  /** {deviceId} -> {creationTime}: null for a device never registered. */
  private fun deviceCheck(req: Map<String, Any?>): Any =
    mapOf("creationTime" to devices[req.str("deviceId")]?.creationTime)

  /** {eventId, deviceId} -> {eventSaved}: false the first time (now saved), true after. */
  private fun analyticsEventCheck(req: Map<String, Any?>): Any =
    mapOf("eventSaved" to !savedEvents.add(req.str("deviceId") + "/" + req.str("eventId")))
}
