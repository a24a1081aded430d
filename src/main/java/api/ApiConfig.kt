package api

interface ApiConfig {

    companion object {
        /**
         * Both bases end with a slash, so relative endpoint paths resolve beneath them.
         */
        fun getUrl(useStaging: Boolean): String = if (useStaging) {
            "https://staging-server.example/basicService/"
        } else {
            "https://basic-service.example/basicService/"
        }
    }
}
