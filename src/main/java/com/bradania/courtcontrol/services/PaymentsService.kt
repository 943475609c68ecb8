/*
 * Wraps the Play Billing client to check premium status, list purchases and product details, and
 * start purchases. Every public call that needs the client goes through executePaymentTransaction,
 * which connects first if needed and then runs the work. Purchase results come back through one
 * billing listener, which notifies the registered callbacks and then acknowledges or consumes each
 * completed purchase.
 */
package com.bradania.courtcontrol.services

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.bradania.courtcontrol.view.main.payments.AppSku

import org.koin.core.KoinComponent
import org.koin.core.inject

import timber.log.Timber

class PaymentsService(mContext: Context): KoinComponent {

    /**
     * Callbacks from addOnPurchaseUpdateListener. They take no arguments and run on every purchase
     * update, even an error or a null list, before acknowledging or consuming.
     */
    private val mOnPurchasesUpdatedListeners = mutableListOf<(() -> Unit)>()

    private val mAuthService: AuthService by inject()

    private val mSkuList = listOf(
        AppSku.BEER.sku,
        AppSku.COFFEE.sku,
        AppSku.PIZZA.sku,
        AppSku.PREMIUM.sku,
    )

    /**
     * Receives the outcome of launchBillingFlow. Pending or other non-PURCHASED purchases are
     * skipped, so they are handled only on a later update that reports them as PURCHASED.
     */
    private val mPurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
        Timber.i("Billing result:${billingResult.responseCode}. Purchases: $list")
        mOnPurchasesUpdatedListeners.forEach { it.invoke() }

        // The premium subscription is acknowledged, every other item is consumable
        list?.forEach { purchase ->
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return@forEach
            if (purchase.skus.contains(AppSku.PREMIUM.sku)) {
                if (!purchase.isAcknowledged) acknowledgePurchase(purchase)
            } else {
                // Consuming lets the same in-app item be bought again.
                consumePurchase(purchase)
            }
        }
    }

    /**
     * With pending purchases enabled, purchases can arrive in the PENDING state, which the
     * listener above skips.
     */
    private val mBillingClient = BillingClient.newBuilder(mContext)
        .enablePendingPurchases()
        .setListener(mPurchasesUpdatedListener)
        .build()

    init {
        Timber.d("${this.javaClass.simpleName}. Init")
    }

    /**
     * Only makes sure a connection exists, then calls onComplete.
     */
    fun init(onComplete: () -> Unit) {
        executePaymentTransaction { onComplete() }
    }

    private fun consumePurchase(purchase: Purchase) {
        val consumePurchaseParams = ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        mBillingClient.consumeAsync(consumePurchaseParams) { billingResult, _ ->
            Timber.i("Consume result: ${billingResult.responseCode}")
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        mBillingClient.acknowledgePurchase(acknowledgeParams) { billingResult ->
            Timber.i("Acknowledge result: ${billingResult.responseCode}")
        }
    }

    /**
     * Runs unit at once if connected, otherwise after setup finishes. The setup callback runs
     * whatever the response code is, so unit may run while the client is still not ready.
     */
    private fun executePaymentTransaction(unit: () -> Unit) {
        if (mBillingClient.isReady) unit.invoke()
        else startConnection(unit)
    }

    private fun startConnection(onComplete: (() -> Unit)? = null) {

        // Returns without invoking onComplete, so a caller arriving here never gets its callback.
        if (mBillingClient.isReady) {
            Timber.w("Billing client is already connected")
            return
        }

        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.d("Billing client SetupFinished with code ${billingResult.responseCode}")
                onComplete?.invoke()
            }

            // Only logged. isReady then reports false, so the next executePaymentTransaction call
            // opens a new connection.
            override fun onBillingServiceDisconnected() {
                Timber.d("Billing client disconnected")
            }
        })
    }

    /**
     * Reads the client's subscription purchases synchronously. Returns true only for a premium
     * purchase in the PURCHASED state, so a pending premium gives false, and a null list also
     * gives false.
     */
    fun isPremiumAccountAsync(onComplete: ((Boolean) -> Unit)) {
        executePaymentTransaction {
            val result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            Timber.d("Purchases: ${result.purchasesList}")
            result.purchasesList?.let {
                onComplete(it.any { purchase ->
                    purchase.skus.contains(AppSku.PREMIUM.sku) &&
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                })

            } ?: run {
                onComplete(false)
            }
        }
    }

    fun getPurchaseHistoryAsync(purchasesResultListener: ((List<Purchase>) -> Unit)) {
        executePaymentTransaction {
            Timber.d("Loading purchases")
            // Subscriptions come first in the merged list, then in-app items. A null list adds
            // nothing, so the result can be empty but is never null.
            val subscriptionPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            val inAppPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)

            val purchases = mutableListOf<Purchase>()
            subscriptionPurchases.purchasesList?.let(purchases::addAll)
            inAppPurchases.purchasesList?.let(purchases::addAll)

            Timber.d("Purchases: $purchases")
            purchasesResultListener.invoke(purchases)
        }
    }

    fun loadAvailableSubscriptions(skuDetailsResponseListener: SkuDetailsResponseListener) {
        // Queries every id in mSkuList as a subscription, and the listener gets whatever details
        // Play returns for that type.
        executePaymentTransaction {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(mSkuList)
                .setType(BillingClient.SkuType.SUBS)
                .build()

            mBillingClient.querySkuDetailsAsync(params, skuDetailsResponseListener)
        }
    }

    fun loadAvailableInAppPurchases(skuDetailsResponseListener: SkuDetailsResponseListener) {
        // Same ids as loadAvailableSubscriptions but with the INAPP type.
        executePaymentTransaction {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(mSkuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()

            mBillingClient.querySkuDetailsAsync(params, skuDetailsResponseListener)
        }
    }

    fun buyItem(activity: Activity, skuDetails: SkuDetails) {
        // Falls back to an empty string when no account is signed in.
        val accountId = mAuthService.getAccount()?.id ?: ""
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedAccountId(accountId)
            .build()

        // Only the launch result is logged. The purchase outcome arrives later in
        // mPurchasesUpdatedListener.
        val billingResult = mBillingClient.launchBillingFlow(activity, flowParams)
        Timber.d("Billing result: ${billingResult.responseCode}")
    }

    fun addOnPurchaseUpdateListener(unit: () -> Unit) {
        mOnPurchasesUpdatedListeners.add(unit)
    }

    /**
     * Removes by equality, and for a lambda that means the same instance that was added.
     */
    fun removeOnPurchaseUpdateListener(unit: () -> Unit) {
        mOnPurchasesUpdatedListeners.remove(unit)
    }

    fun buyPremium(activity: Activity) {
        loadAvailableSubscriptions(object : SkuDetailsResponseListener{
            override fun onSkuDetailsResponse(
                billingResult: BillingResult,
                skuDetailsList: MutableList<SkuDetails>?,
            ) {
                // If the list is null or has no premium entry, nothing happens and the caller is
                // not told. The billingResult is not checked.
                val premiumSubscriptionSku = skuDetailsList?.firstOrNull { it.sku == AppSku.PREMIUM.sku }
                premiumSubscriptionSku?.let { sku -> buyItem(activity, sku) }
            }
        })
    }

}
