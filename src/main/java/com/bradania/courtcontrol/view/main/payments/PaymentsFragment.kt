/*
 * Shows two purchasable lists, subscriptions and in-app items, each in its own PaymentsAdapter
 * whose rows ask the payments service to buy. On view creation it sets up the toolbar, adapters
 * and a purchase-update listener, then loads both lists. The listener is removed in onDestroyView.
 * Loading goes through service callbacks that post adapter changes to the UI thread, and only the
 * subscription list is then updated with purchase history.
 */
package com.bradania.courtcontrol.view.main.payments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.services.PaymentsService
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import kotlinx.android.synthetic.main.fragment_donation.*
import org.koin.android.ext.android.inject

class PaymentsFragment : BaseMainActivityFragment() {

    val mPaymentsService: PaymentsService by inject()
    private lateinit var mSubscriptionsAdapter: PaymentsAdapter
    private lateinit var mDonatesAdapter: PaymentsAdapter
    private lateinit var mOnBuyClickListener: (SkuDetails) -> Unit
    private val mOnPurchaseUpdateListener: () -> Unit = { loadData() }

    override fun getLayoutRes(): Int = R.layout.fragment_donation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        hideBottomBar()
        // Must run before initPaymentsService and loadData, because both lead to callbacks that
        // touch the lateinit adapters.
        initRecyclerView()
        initPaymentsService()
        loadData()
    }

    private fun initPaymentsService() {
        // Every purchase update reloads both lists while the view exists, and each reload adds new
        // items through addNewItems.
        mPaymentsService.addOnPurchaseUpdateListener(mOnPurchaseUpdateListener)
    }

    override fun onDestroyView() {
        // The same lambda instance registered in initPaymentsService is passed here, so the
        // service can match and drop it.
        mPaymentsService.removeOnPurchaseUpdateListener(mOnPurchaseUpdateListener)
        super.onDestroyView()
    }

    private fun initToolbar() {
        mToolbarCommander.hideAll()
        mToolbarCommander.showBtnBack()
        mToolbarCommander.setToolbarTitle(getString(R.string.paid_content))
    }

    private fun initRecyclerView() {
        mOnBuyClickListener = {
            mPaymentsService.buyItem(requireActivity(), it)
        }

        mDonatesAdapter = PaymentsAdapter(requireContext(), mOnBuyClickListener)
        rv_donates.layoutManager = LinearLayoutManager(requireContext())
        rv_donates.adapter = mDonatesAdapter
        mSubscriptionsAdapter = PaymentsAdapter(requireContext(), mOnBuyClickListener)
        rv_subscription.layoutManager = LinearLayoutManager(requireContext())
        rv_subscription.adapter = mSubscriptionsAdapter
    }

    private fun loadData() {
        mPaymentsService.loadAvailableSubscriptions(SkuDetailsResponseListener { _, list ->
            activity?.runOnUiThread { mSubscriptionsAdapter.addNewItems(list) }
            // History is requested only after subscription details arrive, and only the
            // subscription adapter receives it, so in-app rows never show the payed state.
            mPaymentsService.getPurchaseHistoryAsync { purchases ->
                activity?.runOnUiThread { mSubscriptionsAdapter.updateViaPurchases(purchases) }
            }
        })
        mPaymentsService.loadAvailableInAppPurchases(SkuDetailsResponseListener { _, list ->
            activity?.runOnUiThread { mDonatesAdapter.addNewItems(list) }
        })
    }
}
