package app.analytics

/** Receives the deep-link value found for this launch, or null when there is none. */
fun interface DeepLinkCallback {
    fun onResult(value: String?)
}
