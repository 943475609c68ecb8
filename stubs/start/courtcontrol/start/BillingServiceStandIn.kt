// Billing service: plain stand-in, answers unpaid. Robolectric has no Play Store, so this plays the
// Play Store's in-app billing service (com.android.vending's IInAppBillingService) that the Play
// Billing Library binds to. It answers the AIDL transactions the library's proxy sends over the binder:
// SkuDetails for the requested SKUs that the made-up catalogue below (the Play Console's part, prices
// in UAH) lists with the requested type, the purchases it holds, a buy intent, and OK to consume and
// acknowledge. It holds no purchases: only a test's own call sets one
// (`BillingServiceStandIn.purchased += "pro"`); neither the app nor StartApp does.
package courtcontrol.start

import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.Locale

object BillingServiceStandIn {
    private const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
    private const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
    private val COMPONENT = ComponentName("com.android.vending", "com.google.android.finsky.billing.iab.InAppBillingService")
    private const val OK = 0
    private const val ITEM_UNAVAILABLE = 4
    private const val ITEM_ALREADY_OWNED = 7

    private class Product(val type: String, val title: String, val description: String, val priceMicros: Long)

    /** The products set up for the app: the premium subscription and the in-app donations. */
    private val catalogue = mapOf(
        "pro" to Product("subs", "Premium", "No ads and no limit on proceedings", 99_990_000),
        "donate_coffee" to Product("inapp", "Coffee", "Buy the developers a coffee", 39_990_000),
        "donate_beer" to Product("inapp", "Beer", "Buy the developers a beer", 69_990_000),
        "donate_pizza" to Product("inapp", "Pizza", "Buy the developers a pizza", 199_990_000),
    )

    /** The SKUs the user owns. Empty (unpaid) after [install]; only a test adds to it. */
    val purchased: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    private val acknowledged: MutableSet<String> = Collections.synchronizedSet(HashSet())
    private lateinit var app: Application

    /** Makes the billing BIND intent resolve to the Play Store's service and binds it to this stand-in. */
    fun install(app: Application) {
        this.app = app
        purchased.clear()
        acknowledged.clear()
        val packageManager = shadowOf(app.packageManager)
        packageManager.addServiceIfNotPresent(COMPONENT)
        packageManager.addIntentFilterForService(COMPONENT, IntentFilter(BIND_ACTION))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(BIND_ACTION).setPackage(COMPONENT.packageName).setComponent(COMPONENT), COMPONENT, Service())
    }

    private class Service : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code !in listOf(1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 901, 902)) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(DESCRIPTOR)
            data.readInt() // API version
            val packageName = data.readString()!!
            val answer: Any = when (code) {
                1, 10 -> OK // isBillingSupported(type[, extras])
                // Consuming answers OK for any token, held or not.
                5 -> OK.also { consume(data.readString()) } // consumePurchase(token)
                12 -> response(OK).also { consume(data.readString()) } // consumePurchaseExtraParams(token, extras)
                902 -> response(OK).also { tokenSku(data.readString())?.let(acknowledged::add) } // acknowledgePurchase
                2, 901 -> { // getSkuDetails[ExtraParams](type, {ITEM_ID_LIST}[, extras])
                    val type = data.readString()
                    val skus = readBundle(data)?.getStringArrayList("ITEM_ID_LIST").orEmpty()
                    response(OK).apply { putStringArrayList("DETAILS_LIST", ArrayList(skus.mapNotNull { skuDetails(it, type) })) }
                }
                3, 8 -> buyIntent(data.readString()!!, data.readString()) // getBuyIntent[ExtraParams](sku, type, ...)
                else -> purchases(packageName, data.readString()) // getPurchases[ExtraParams], getPurchaseHistory(type, ...)
            }
            reply!!.writeNoException()
            if (answer is Int) reply.writeInt(answer) else reply.apply { writeInt(1); (answer as Bundle).writeToParcel(this, 0) }
            return true
        }
    }

    private fun readBundle(data: Parcel): Bundle? = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else null

    private fun response(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    private fun skuDetails(sku: String, type: String?): String? {
        val product = catalogue[sku]?.takeIf { it.type == type } ?: return null
        return JSONObject()
            .put("productId", sku).put("type", product.type)
            .put("title", "${product.title} (CourtControl)").put("name", product.title)
            .put("description", product.description)
            .put("price", String.format(Locale.US, "UAH %.2f", product.priceMicros / 1e6))
            .put("price_amount_micros", product.priceMicros).put("price_currency_code", "UAH")
            .put("skuDetailsToken", "skuDetailsToken-$sku")
            .apply { if (product.type == "subs") put("subscriptionPeriod", "P1M") }
            .toString()
    }

    private fun buyIntent(sku: String, type: String?): Bundle = when {
        catalogue[sku]?.type != type -> response(ITEM_UNAVAILABLE)
        sku in purchased -> response(ITEM_ALREADY_OWNED)
        else -> response(OK).apply {
            val purchaseScreen = Intent("com.android.vending.billing.PURCHASE").setPackage(COMPONENT.packageName).putExtra("sku", sku)
            putParcelable("BUY_INTENT", PendingIntent.getActivity(app, sku.hashCode(), purchaseScreen, PendingIntent.FLAG_IMMUTABLE))
        }
    }

    private fun purchases(packageName: String, type: String?): Bundle {
        val owned = synchronized(purchased) { purchased.filter { (catalogue[it]?.type ?: "inapp") == type } }
        val data = owned.map { sku ->
            JSONObject()
                .put("orderId", "GPA.0000-STANDIN-$sku").put("packageName", packageName).put("productId", sku)
                .put("purchaseTime", 1_700_000_000_000L).put("purchaseState", 0).put("purchaseToken", token(sku))
                .put("quantity", 1).put("autoRenewing", type == "subs").put("acknowledged", sku in acknowledged)
                .toString()
        }
        return response(OK).apply {
            putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(owned))
            putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(data))
            // Each signature is empty, whereas the Play Store signs every purchase data string.
            putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(owned.map { "" }))
        }
    }

    private fun token(sku: String) = "purchaseToken-$sku"

    private fun tokenSku(token: String?) = token?.removePrefix("purchaseToken-")?.takeIf { it in purchased }

    /** A consumed (in-app) purchase is no longer owned, as on the Play Store. */
    private fun consume(token: String?) { tokenSku(token)?.let(purchased::remove) }
}
