package app.identity

/**
 * Firebase Installation ID (FID) with its auth token.
 */
data class FirebaseInstallationId(
    val fid: String?,
    val authToken: String?
)
