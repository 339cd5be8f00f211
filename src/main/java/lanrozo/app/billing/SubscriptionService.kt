package lanrozo.app.billing

import standin.billing.BillingClient

/**
 * Checks a subscription again when the server asks for it (a push carrying subsVerify). An unpaid
 * answer ends the pro state.
 */
class SubscriptionService {
  fun verifySubscription(token: String) {
    BillingManager.onPurchasesUpdated(BillingClient.verifySubscription(token))
  }
}
