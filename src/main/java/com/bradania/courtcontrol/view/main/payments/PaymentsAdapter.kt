/*
 * Lists SkuDetails rows, each a full-width SkuDetailsView built by a factory, and marks rows whose
 * sku appears in the stored purchases. updateViaPurchases replaces that purchase list and redraws
 * all rows. getItemViewType checks the list for each position. The holder's bind then passes
 * updateUi the click callback and whether its view type is the payed one.
 */
package com.bradania.courtcontrol.view.main.payments

import android.content.Context
import android.view.ViewGroup
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bradania.courtcontrol.view.base.BaseRecyclerAdapter
import com.bradania.courtcontrol.view.base.BaseViewHolder

class PaymentsAdapter(
    context: Context,
    clickListener: (SkuDetails) -> Unit = {}
) : BaseRecyclerAdapter<SkuDetails, SkuDetailsView>(
    context,
    emptyList(),
    DonationsViewHolderFactory(clickListener)
) {
    private val mPurchases = mutableListOf<Purchase>()

    companion object {
        // Must differ from ITEM_VIEW_TYPE_DEFAULT, since bind compares against this value alone to
        // decide the payed state.
        var ITEM_VIEW_TYPE_PAYED = 12
        var ITEM_VIEW_TYPE_DEFAULT = -1
    }

    // Items whose sku is among the known purchases are shown as already payed
    override fun getItemViewType(position: Int): Int {
        // A row counts as payed when any purchase lists the same sku string as its SkuDetails;
        // with no purchases every row gets the default type.
        val purchased = mPurchases.any { it.skus.contains(items[position].sku) }
        return if (purchased) {
            ITEM_VIEW_TYPE_PAYED
        } else {
            ITEM_VIEW_TYPE_DEFAULT
        }
    }

    class DonationsViewHolderFactory(
        private var clickListener: (SkuDetails) -> Unit = {}
    ) : BaseViewHolder.Factory<SkuDetails, SkuDetailsView> {
        override fun create(context: Context): BaseViewHolder<SkuDetails, SkuDetailsView> {
            val view = SkuDetailsView(context)
            // Matching the parent's width while wrapping content height, set here because the view
            // is created without a parent.
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return DonationsViewHolder(view, clickListener)
        }
    }

    class DonationsViewHolder(
        view: SkuDetailsView,
        private var clickListener: (SkuDetails) -> Unit = {}
    ) : BaseViewHolder<SkuDetails, SkuDetailsView>(view) {
        override fun bind(
            view: SkuDetailsView,
            item: SkuDetails,
            position: Int
        ) {
            view.updateUi(item, clickListener, itemViewType == ITEM_VIEW_TYPE_PAYED)
        }
    }

    fun updateViaPurchases(purchases: List<Purchase>) {
        mPurchases.clear()
        mPurchases.addAll(purchases)
        // A full refresh is used because any row's view type can change when the purchase list
        // changes.
        notifyDataSetChanged()
    }
}
