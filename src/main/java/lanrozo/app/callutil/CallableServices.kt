/*
 * Wraps the server-side Firebase callable functions the app uses, one suspend method per function,
 * all on a single object. Each method turns its input into a map with manualMap, adds a hash built
 * from the input's fieldsToHash, calls the named function through App.instance.firebaseFunctions
 * and awaits the result. It then round-trips result.data through Gson into a typed output. Most
 * methods catch any Throwable and return a fallback (true, null, an empty output or a computed
 * Long), so a failure looks like an empty answer; only callHashtagFind passes errors on. The
 * hashtag-event path writes a local log row first and skips the send if that write fails.
 */
package lanrozo.app.callutil

import lanrozo.app.App
import lanrozo.app.callables.input.AnalyticsEventCheckInput
import lanrozo.app.callables.input.AppStartTagAndCollectionInfoInput
import lanrozo.app.callables.input.CheckBannedTagsInput
import lanrozo.app.callables.input.DeviceCheckInput
import lanrozo.app.callables.input.DeviceRegisterInput
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.callables.input.HashtagsUploadInput
import lanrozo.app.callables.input.RelatedCollectionsInput
import lanrozo.app.callables.input.SearchBannedTagsInput
import lanrozo.app.callables.input.SearchUploadInput
import lanrozo.app.callables.input.TagAnalyzerInput
import lanrozo.app.callables.input.TagContainingInternalInput
import lanrozo.app.callables.input.TagFinderInput
import lanrozo.app.callables.input.TagRelatedInput
import lanrozo.app.callables.input.addInputHash
import lanrozo.app.callables.output.AnalyticsEventCheckOutput
import lanrozo.app.callables.output.AppStartTopAndCollectionInfoOutput
import lanrozo.app.callables.output.CheckBannedTagsOutput
import lanrozo.app.callables.output.DeviceCheckOutput
import lanrozo.app.callables.output.DeviceRegisterOutput
import lanrozo.app.callables.output.HashtagsUploadOutput
import lanrozo.app.callables.output.RelatedCollectionsOutput
import lanrozo.app.callables.output.SearchBannedTagsOutput
import lanrozo.app.callables.output.TagAnalyzeInfoContainerOutput
import lanrozo.app.callables.output.TagContainingInternalOutput
import lanrozo.app.callables.output.TagFinderOutput
import lanrozo.app.callables.output.TagRelatedOutput
import lanrozo.app.errors.ServerError
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

object CallableServices {
  /**
   * A blank id returns true with no call. True is also returned on any exception and when the
   * output or its eventSaved is null, so false comes only from a reply whose eventSaved is false.
   */
  suspend fun callAnalyticsEventLogged(eventId: String) = if (eventId.isNullOrBlank()) {
    true
  } else {
    try {
      // The input object is built twice from the same eventId, once for the map and once for the
      // hashed fields.
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("analytics-analyticsEventCheckCallV2")
            .call(AnalyticsEventCheckInput(eventId).manualMap().also { it.addInputHash(AnalyticsEventCheckInput(eventId).fieldsToHash()) }).await()

      // Gson turns the callable's untyped result into JSON and then reads it back, which maps that
      // result onto the output class.
      JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          AnalyticsEventCheckOutput::class.java
      )?.eventSaved ?: true
    } catch(e : Throwable){
      true
    }
  }



  /**
   * Returns null on any failure, including a reply Gson cannot read.
   */
  suspend fun callAppStartTagAndCollectionInfo(): AppStartTopAndCollectionInfoOutput? {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-appStartTagAndCollectionInfo")
            .call(AppStartTagAndCollectionInfoInput().manualMap().also { it.addInputHash(AppStartTagAndCollectionInfoInput().fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          AppStartTopAndCollectionInfoOutput::class.java
      )
    } catch(e : Throwable){
      null
    }
  }


  /**
   * Every failure yields empty normal and banned tag lists instead of an exception, so an error looks
   * the same as "nothing banned".
   */
  suspend fun callCheckBannedTags(input: CheckBannedTagsInput): CheckBannedTagsOutput {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-checkBannedTags")
            .call(input.manualMap().also { it.addInputHash(input.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          CheckBannedTagsOutput::class.java
      )
    } catch(e : Throwable){
      CheckBannedTagsOutput(
          normalTags = listOf(),
          bannedTags = listOf()
      )
    }
  }



  /**
   * Always yields a Long: the server's creationTime when present, otherwise the value of
   * JsonUtils.delayBeforeRetry().
   */
  suspend fun callDeviceCheck(): Long {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("analytics-deviceCheckCall")
            .call(DeviceCheckInput().manualMap().also { it.addInputHash(DeviceCheckInput().fieldsToHash()) }).await()

      val deviceCheckOutput = JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          DeviceCheckOutput::class.java
      )

      // This inner return exits the function directly. A null reply or a null creationTime falls
      // back to the same value as the catch branch below.
      return deviceCheckOutput?.creationTime ?: JsonUtils.delayBeforeRetry()
    } catch(e : Throwable){
      JsonUtils.delayBeforeRetry()
    }
  }



  /**
   * Returns null when the call fails or the reply cannot be parsed, so callers must treat null as
   * "not registered".
   */
  suspend fun callDeviceRegister(data : DeviceRegisterInput): DeviceRegisterOutput? {
    return try {
      val result =
        App.instance.firebaseFunctions
            .getHttpsCallable("device-register")
            .call(data.manualMap().also { it.addInputHash(data.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          DeviceRegisterOutput::class.java
      )
    } catch(e : Throwable){
      null
    }
  }

  suspend fun callHashtagAnalyze(data: TagAnalyzerInput): TagAnalyzeInfoContainerOutput {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-analyze")
            .call(data.manualMap().also { it.addInputHash(data.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          TagAnalyzeInfoContainerOutput::class.java
      )
    } catch(e : Throwable){
      // On failure, callers get an output with an empty analyzeInfos list instead of an exception.
      TagAnalyzeInfoContainerOutput(analyzeInfos = listOf())
    }
  }

  suspend fun callHashtagContainingInternal(input: TagContainingInternalInput): TagContainingInternalOutput {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-containingInternal")
            .call(input.manualMap().also { it.addInputHash(input.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          TagContainingInternalOutput::class.java
      )

    } catch(e : Throwable){
      // On failure, the output is default-constructed, so its contents are whatever that class's
      // defaults are.
      TagContainingInternalOutput()
    }
  }

  /**
   * This is the only method in this object that reports failures to its caller. It rethrows
   * instead of returning a fallback.
   */
  suspend fun callHashtagFind(data: TagFinderInput): TagFinderOutput {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-find")
            .call(data.manualMap().also { it.addInputHash(data.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(JsonUtils.gson.toJson(result.data), TagFinderOutput::class.java)
    }catch(e : Throwable){
      // Cancellation is rethrown unchanged so that coroutine cancellation still propagates. Every
      // other error is wrapped in ServerError.
      if(e is CancellationException){
        throw e
      } else {
        throw ServerError(e)
      }

    }
  }

  suspend fun callHashtagRelated(input: TagRelatedInput): TagRelatedOutput {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-related")
            .call(input.manualMap().also { it.addInputHash(input.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(JsonUtils.gson.toJson(result.data), TagRelatedOutput::class.java)
    }catch(e : Throwable){
      // On failure, the output holds an empty hashtags list.
      TagRelatedOutput(hashtags = listOf())
    }
  }

  /**
   * Fire-and-forget: the work runs on GlobalScope, so it is not tied to the caller's lifecycle.
   * Its outcome is never reported back.
   */
  fun callHashtagSetAction(hashtagSetActionInput: HashtagSetActionInput) {
    GlobalScope.launch {
      callHashtagSetActionCore(hashtagSetActionInput)
    }
  }
  suspend fun callHashtagSetActionCore(input : HashtagSetActionInput){

    // Nothing is stored or sent when CallableUtil rejects the input.
    if(CallableUtil.checkIfActionInputCanBeProcessed(input)){
      try{
        // The local log row is written before anything goes to the server. If the insert throws,
        // the method returns and neither the analytics event nor the callable runs.
        App.instance.database.logsDao().insertAll(input.mapToLogsREntity())
      }catch(e : Throwable){
        return
      }


      try {
        // Errors from the analytics log or from the callable are ignored, and the local row
        // written above stays in place.
        DisplayUtils.logEvent(input.event)

        App.instance.firebaseFunctions.getHttpsCallable("hashtags-event")
            .call(input.manualMap().also { it.addInputHash(input.fieldsToHash()) }).await()
      } catch(e : Throwable){

      }
    }
  }

  suspend fun callHashtagsUpload(input: HashtagsUploadInput): HashtagsUploadOutput {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-upload")
            .call(input.manualMap().also { it.addInputHash(input.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(JsonUtils.gson.toJson(result.data), HashtagsUploadOutput::class.java)
    } catch(e : Throwable){
      // On failure, callers get a default-constructed HashtagsUploadOutput.
      HashtagsUploadOutput()
    }
  }



  suspend fun callRelatedCollections(data: RelatedCollectionsInput): RelatedCollectionsOutput {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-relatedCollections")
            .call(data.manualMap().also { it.addInputHash(data.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          RelatedCollectionsOutput::class.java
      )

    } catch(e : Throwable){
      // On failure, the output has an empty collections list.
      RelatedCollectionsOutput(
          collections = listOf()
      )

    }

  }

  suspend fun callSearchBannedTags(input: SearchBannedTagsInput): SearchBannedTagsOutput {
    return try {
      val result =
        App.instance.firebaseFunctions.getHttpsCallable("hashtags-searchBannedTags")
            .call(input.manualMap().also { it.addInputHash(input.fieldsToHash()) }).await()

      JsonUtils.gson.fromJson(
          JsonUtils.gson.toJson(result.data),
          SearchBannedTagsOutput::class.java
      )

    } catch(e : Throwable){
      // On failure, the output has an empty bannedTags list, which looks the same as a search that
      // found nothing.
      SearchBannedTagsOutput(
          bannedTags = listOf()
      )
    }
  }

  /**
   * The callable's result is never read, and any failure is ignored.
   */
  suspend fun callSearchDataUpload(input: SearchUploadInput) {
    try {
      App.instance.firebaseFunctions.getHttpsCallable("hashtags-searchUpload")
          .call(input.manualMap().also { it.addInputHash(input.fieldsToHash()) }).await()
    } catch(e : Throwable){
    }

  }
}
