package com.jalsario.billing.api

/** Google Play Billing response codes as the billing core reports them. */
object GoogleBillingResponseCode {
    /** BillingClient.BillingResponseCode.OK */
    private const val OK = 0

    @JvmStatic
    fun ok(): Int = OK
}
