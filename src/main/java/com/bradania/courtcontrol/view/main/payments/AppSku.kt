/*
 * Maps four billing sku strings to drawable resources, one image per donation or premium product.
 */
package com.bradania.courtcontrol.view.main.payments

import androidx.annotation.DrawableRes
import com.bradania.courtcontrol.R

enum class AppSku(val sku: String, @DrawableRes val res: Int) {
    BEER("donate_beer", R.drawable.ic_image_beer),
    COFFEE("donate_coffee", R.drawable.ic_image_coffee),
    PIZZA("donate_pizza", R.drawable.ic_image_pizza),
    PREMIUM("pro", R.drawable.ic_image_no_ads)
}
