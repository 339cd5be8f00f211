package lanrozo.app

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.functions.FirebaseFunctions
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.appdata.room.AppDatabase
import lanrozo.app.billing.BillingManager
import lanrozo.app.billing.SubscriptionService
import lanrozo.app.callables.input.DeviceRegisterInput
import lanrozo.app.callutil.CallableServices
import lanrozo.app.callutil.CallableUtil
import lanrozo.app.enums.DarkLightModes
import lanrozo.app.notification.NotificationHelper
import lanrozo.app.util.AppExecutors
import lanrozo.app.util.AppViewModel
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.LiveDataHolder
import lanrozo.app.util.TagRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import remote.api.RemoteClient
import standin.ads.Ads
import tagsearch.api.TagSearchApi

/**
 * The application. It owns the database, the callable client, the tag repository, the app-wide
 * LiveData, ads and the subscription service. onCreate sets up Firebase, the theme and the
 * database, then registers the device and refreshes the app-start data in the background.
 * WorkManager initialises on demand from getWorkManagerConfiguration.
 */
class App : Application(), Configuration.Provider {

  lateinit var database: AppDatabase
    private set
  val firebaseFunctions: FirebaseFunctions by lazy { FirebaseFunctions.getInstance() }
  val appExecutors = AppExecutors()
  /**
   * Any emission redraws the trending list.
   */
  val notifyLiveData = MutableLiveData<Boolean>()
  val falconApi: TagSearchApi by lazy { TagSearchApi() }
  val subscriptionService = SubscriptionService()

  private lateinit var repository: TagRepository
  private val holder = LiveDataHolder()
  private val appViewModel = AppViewModel()
  private val remoteClient by lazy { RemoteClient() }

  override fun onCreate() {
    super.onCreate()
    instance = this
    // Library manifests are not merged, so nothing starts Firebase by itself. The ids are
    // placeholders; no Firebase service is reached.
    if (FirebaseApp.getApps(this).isEmpty()) {
      FirebaseApp.initializeApp(
        this,
        FirebaseOptions.Builder()
          .setApplicationId(getString(R.string.main_firebase_app_id))
          .setApiKey(getString(R.string.main_firebase_api_key))
          .setProjectId(getString(R.string.main_firebase_project_id))
          .setGcmSenderId(getString(R.string.main_firebase_sender_id))
          .build()
      )
    }
    AppCompatDelegate.setDefaultNightMode(
      when (JsonUtils.getDarkLightMode()) {
        DarkLightModes.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
        DarkLightModes.DARK -> AppCompatDelegate.MODE_NIGHT_YES
        DarkLightModes.DEFAULT -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
      }
    )
    // Main-thread queries are allowed because TagRepository.containsList reads synchronously.
    database = Room.databaseBuilder(this, AppDatabase::class.java, "hashtags.db")
      .allowMainThreadQueries()
      .build()
    repository = TagRepository(this)
    NotificationHelper.createChannel(getString(R.string.not_channel_message_id))

    GlobalScope.launch(Dispatchers.IO) {
      registerDevice()
      CallableUtil.getAndSaveAppInitialData(false)
    }
  }

  /**
   * The app runs in one process, named after the package; WorkManager schedules only there.
   */
  override fun getWorkManagerConfiguration(): Configuration =
    Configuration.Builder().setDefaultProcessName(packageName).build()

  fun getTagRepository(): TagRepository = repository

  fun getLiveDataHolder(): LiveDataHolder = holder

  fun getViewModel(): AppViewModel = appViewModel

  fun getProState(): LiveData<Boolean> = BillingManager.proState

  fun client(): RemoteClient = remoteClient

  /**
   * Loads the regular ad of a screen; pro users get none.
   */
  fun requestAd(activity: BaseActivity) {
    if (!BillingManager.isPro()) Ads.loadBanner(activity)
  }

  /**
   * Shows an interstitial, then calls activity.onAdDismissed(). Pro users see none and go straight
   * to onAdDismissed.
   */
  fun showInterstitial(activity: BaseActivity) {
    if (BillingManager.isPro()) activity.onAdDismissed()
    else Ads.showInterstitial(activity) { activity.onAdDismissed() }
  }

  /**
   * Registers this device once, unless the device check finds it known already (a creation time
   * rather than the retry delay, as after a reinstall); then logs the one-time first-start event.
   * A failed call is tried again at the next start.
   */
  private suspend fun registerDevice() {
    val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
    if (prefs.getBoolean(KEY_DEVICE_REGISTERED, false)) return
    if (CallableServices.callDeviceCheck() == JsonUtils.delayBeforeRetry() &&
      CallableServices.callDeviceRegister(DeviceRegisterInput()) == null) return
    CallableServices.callAnalyticsEventLogged(FIRST_START_EVENT)
    prefs.edit().putBoolean(KEY_DEVICE_REGISTERED, true).apply()
  }

  companion object {
    lateinit var instance: App
      private set

    private const val PREFS_NAME = "app_start"
    private const val KEY_DEVICE_REGISTERED = "device_registered"
    const val FIRST_START_EVENT = "first_start"
  }
}
