package subscription

/**
 * UNKNOWN is only the starting value until a stored or fetched status replaces it.
 */
enum class SubscriptionState {
    /**
     * User subscription status has not been confirmed yet.
     */
    UNKNOWN,

    /**
     * User has an active subscription (Ads are disabled).
     */
    SUBSCRIPTION,

    /**
     * Free user (Ads are enabled).
     */
    FREE_USER
}
