package app.billing

import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Wraps the Play Billing client: connection, purchase updates and purchase queries.
 */
object PaymentDelegate {
    /**
     * Must be set by initialize before connectToServer or queryPurchases; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient
    
    /**
     * While null, purchase updates from the client are dropped.
     */
    private var listener: PurchasesUpdatedListener? = null
    
    // Main-thread scope with a supervisor job
    val scope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.Dispatchers.Main.immediate + kotlinx.coroutines.SupervisorJob()
    )
    
    // Mutex to prevent concurrent connection attempts
    private val mutex = Mutex()

    fun setListener(listener: PurchasesUpdatedListener) {
        this.listener = listener
    }

    /**
     * Builds a new Play Billing client and stores it.
     *
     * @param application context used to build the client
     */
    fun initialize(application: Context): BillingClient {
        // Reads an existing client, then always builds a new one
        if (this::billingClient.isInitialized) {
            billingClient
        }
        // Each call replaces the stored client, so later connects and queries use the new one.
        billingClient = BillingClient.newBuilder(application)
            .setListener { billingResult, purchases ->
                onPurchasesUpdated(billingResult, purchases)
            }.enablePendingPurchases().build()
        return billingClient
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // The matching purchase is looked up but not used
        val iapPurchase = purchases?.find { it.purchaseState == 1 && it.products.contains(null) }
        // Forwarded for every response code, including errors, with purchases possibly null.
        listener?.onPurchasesUpdated(result, purchases)
    }

    /**
     * Ensure billing client is connected before making calls.
     * Uses coroutines with mutex for thread-safe, race-free connection.
     *
     * @return Boolean indicating connection success
     */
    suspend fun connectToServer(): Boolean {
        // Fast path: already connected
        if (billingClient.isReady) {
            // isReady is checked without the lock, so connected callers never wait on an attempt
            // in progress.
            return true
        }
        
        // Use mutex to prevent race conditions from concurrent calls
        return mutex.withLock {
            // Double-check after acquiring lock
            if (billingClient.isReady) {
                return@withLock true
            }
            
            // Connect with suspending operation
            withContext(kotlinx.coroutines.Dispatchers.IO) {
                // Runs while holding the lock, so a concurrent caller waits for this attempt and
                // then sees isReady.
                awaitBillingReady(billingClient)
            }
        }
    }

    /**
     * Suspending wrapper for billing service connection.
     */
    private suspend fun awaitBillingReady(client: BillingClient): Boolean = suspendCancellableCoroutine { continuation ->
        // If already cancelled, return immediately
        if (continuation.isCancelled) {
            // A caller cancelled before this point never starts a connection.
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }
        
        // Set up cancellation handler to disconnect billing client
        continuation.invokeOnCancellation {
            // Cancelling the waiting caller also ends the shared client's connection.
            client.endConnection()
        }
        
        // Set up listener for connection result
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Disconnect if connection failed
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    client.endConnection()
                }
                
                // Resume the coroutine with connection status
                if (continuation.isActive) {
                    // The isActive check prevents a second resume, which would throw, when both
                    // callbacks fire or the caller was already cancelled.
                    continuation.resume(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                }
            }
            
            override fun onBillingServiceDisconnected() {
                // Disconnect on service disconnection
                client.endConnection()
                
                // Resume with failure
                if (continuation.isActive) {
                    continuation.resume(false)
                }
            }
        })
    }

    /**
     * Queries the user's purchases of the given type.
     *
     * @param isSubs true for subscriptions, false for in-app purchases
     */
    suspend fun queryPurchases(isSubs: Boolean): List<Purchase>? {
        // Null covers both a failed connection and a non-OK query result, so callers cannot tell
        // them apart.
        return if (!connectToServer()) {
            null
        } else {
            val params = QueryPurchasesParams.newBuilder().setProductType(
                if (isSubs) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
            ).build()
            val result = withContext(kotlinx.coroutines.Dispatchers.IO) {
                billingClient.queryPurchasesAsync(params)
            }
            if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                result.purchasesList
            } else {
                null
            }
        }
    }
}
