/*
 * Collects access key and secret pairs, keyed by a service base URL that depends on the staging
 * flag, and keeps one shared copy of that map for the whole process. The builder fills its map,
 * and build passes it to the private constructor. The companion's authKeyPairs is backed by a
 * notNull delegate, so it must be assigned before its first read.
 */
package app.api

import api.ApiConfig
import api.ContentApi
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

class AuthConfig private constructor(
    val isStaging: Boolean,
    val authKeyPairs: Map<String, Pair<String, String>>
) {
    data class Builder(private val isStaging: Boolean = false) {
        private val authKeyPairs: HashMap<String, Pair<String, String>> = HashMap()

        fun build(): AuthConfig = AuthConfig(isStaging, authKeyPairs)

        fun addPrimaryKeys(accessKey: String, accessSecret: String): Builder {
            // Each call replaces any earlier pair stored under the same base URL.
            authKeyPairs[ApiConfig.getUrl(isStaging)] = Pair(accessKey, accessSecret)
            return this
        }

        fun addSecondaryKeys(accessKey: String, accessSecret: String): Builder {
            authKeyPairs[ContentApi.getUrl(isStaging)] = Pair(accessKey, accessSecret)
            return this
        }
    }

    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if the value is read before the first
         * assignment.
         */
        private val authKeyPairsStorage: ReadWriteProperty<Any, Map<String, Pair<String, String>>> = Delegates.notNull()
        private var authKeyPairsHolder by authKeyPairsStorage

        var authKeyPairs: Map<String, Pair<String, String>>
            get() = authKeyPairsHolder
            set(authKeyPairs) {
                authKeyPairsHolder = authKeyPairs
            }
    }
}
