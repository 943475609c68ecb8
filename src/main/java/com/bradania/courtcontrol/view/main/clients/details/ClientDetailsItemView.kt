/*
 * A reusable detail row that inflates `view_client_details_item` into itself and exposes a single
 * `setData` call. That call fills the title and value text and, only when an icon is given, shows
 * the icon and wires its click to the supplied action.
 */
package com.bradania.courtcontrol.view.main.clients.details

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.bradania.courtcontrol.R
import kotlinx.android.synthetic.main.view_client_details_item.view.*

class ClientDetailsItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Passing `this` as the root attaches the inflated layout directly as this `FrameLayout`'s
        // child.
        LayoutInflater.from(context).inflate(R.layout.view_client_details_item,this)
    }

    // When `iconResId` is null, the icon's visibility and listener are left untouched. When
    // `iconClickListener` is null, any previously set listener stays.
    fun setData(itemTitle: String, item: String, @DrawableRes iconResId: Int? = null, iconClickListener: (() -> Unit)? = {}) {
        tv_item_title.text = itemTitle
        tv_item.text = item
        iconResId?.let {
            iv_icon.visibility = View.VISIBLE
            iv_icon.setImageResource(it)
            iconClickListener?.let { listener ->
                iv_icon.setOnClickListener {
                    listener()
                }
            }
        }
    }

}
