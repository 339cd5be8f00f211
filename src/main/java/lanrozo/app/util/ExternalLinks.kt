package lanrozo.app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the store's subscription and app pages, and the FAQ, terms and privacy pages of the
 * settings file. A page is offered through a chooser titled with its settings row.
 */
object ExternalLinks {

  fun openManageSubscriptions(activity: Activity) {
    view(activity, "https://play.google.com/store/account/subscriptions?package=${activity.packageName}")
  }

  fun openRateApp(activity: Activity) {
    view(activity, "https://play.google.com/store/apps/details?id=${activity.packageName}")
  }

  fun openFaq(activity: Activity, titleRes: Int) {
    view(activity, AppConfig.getFaqUrl().orEmpty(), activity.getString(titleRes))
  }

  fun openTerms(activity: Activity, titleRes: Int) {
    view(activity, AppConfig.getTermsUrl(), activity.getString(titleRes))
  }

  fun openPrivacyPolicy(activity: Activity, titleRes: Int) {
    view(activity, AppConfig.getPrivacyUrl(), activity.getString(titleRes))
  }

  private fun view(activity: Activity, url: String, title: String? = null) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    activity.startActivity(if (title == null) intent else Intent.createChooser(intent, title))
  }
}
