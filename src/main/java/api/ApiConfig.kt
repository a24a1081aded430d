/*
 * Chooses the base service address, staging when useStaging is true, otherwise production, through
 * ServerAddress.of.
 */
package api

import app.config.ServerAddress

interface ApiConfig {

    companion object {
        fun getUrl(useStaging: Boolean): String = ServerAddress.of(if (useStaging) {
            "https://staging-server.example/basicService/"
        } else {
            "https://basic-service.example/basicService/"
        })
    }
}
