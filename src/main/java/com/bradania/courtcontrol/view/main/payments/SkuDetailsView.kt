/*
 * Shows one item from the billing library as a row. The row layout is inflated into the frame
 * once, at construction. updateUi then fills the icon, title, description, price button and paid
 * marker from a SkuDetails, and ties the pay button to the caller's callback.
 */
package com.bradania.courtcontrol.view.main.payments

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.SkuDetails
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility

class SkuDetailsView(
    context: Context
) : FrameLayout(context) {
    init {
        inflate(context, R.layout.row_sku_details, this)
    }

    fun updateUi(
        item: SkuDetails,
        clickListener: (SkuDetails) -> Unit = {},
        payed: Boolean
    ) {
        // Icons are matched against the AppSku codes. A sku that matches none of them leaves
        // whatever image the icon already shows, which matters if the view is reused for another
        // item.
        when (item.sku) {
            AppSku.BEER.sku -> {
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_image_beer)
            }
            AppSku.COFFEE.sku -> {
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_image_coffee)
            }
            AppSku.PIZZA.sku -> {
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_image_pizza)
            }
            AppSku.PREMIUM.sku -> {
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_image_no_ads)
            }
        }
        // Drop the parenthesised suffix and the space before it from the title
        findViewById<AppCompatTextView>(R.id.tv_title).text =
            item.title.substring(0, item.title.indexOf("(") - 1)
        findViewById<AppCompatTextView>(R.id.tv_description).text = item.description
        findViewById<Button>(R.id.btn_pay).text = item.price
        findViewById<AppCompatTextView>(R.id.tv_payed).setVisibility(payed)
        // setOnClickListener replaces any earlier listener, so calling updateUi again points the
        // button at the new item instead of stacking handlers.
        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            clickListener(item)
        }
    }
}
