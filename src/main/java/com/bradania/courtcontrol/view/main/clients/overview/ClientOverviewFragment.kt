/*
 * Shows one client as two swipeable tabs, details and proceedings, under a toolbar with back, edit
 * and remove buttons. onViewCreated sets up the toolbar, builds the pager, subscribes to the view
 * model and then asks it for the client's proceedings. The proceedings tab is a single fragment
 * instance that the view model's list updates are pushed into. Removal goes through a confirmation
 * dialog, and the screen navigates back once the view model reports success.
 */
package com.bradania.courtcontrol.view.main.clients.overview

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.base.OverviewPagerAdapter
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.clients.details.ClientDetailsFragment
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsFragment
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ClientOverviewFragment : BaseMainActivityFragment() {

    companion object {
        private const val CLIENT_ID = "clientId"

        /**
         * A null clientId leaves the key out, so mClientId later falls back to "-1".
         */
        fun getBundle(clientId: String?): Bundle =
            Bundle().let {
                clientId?.let { cId -> it.putString(CLIENT_ID, cId) }

                return@let it
            }
    }

    private val mViewModel by lazy { getViewModel<ClientOverviewViewModel>() }
    /**
     * Created when the fragment object is built, so this same instance sits in the pager and
     * receives every proceedings update.
     */
    private val mProceedingsFragment = ProceedingsFragment.create(true)

    /**
     * Resolved once. Missing arguments or a non-String value give "-1", which is then passed
     * unchanged to the details, edit, load and remove calls.
     */
    private val mClientId: String by lazy { arguments?.get(CLIENT_ID) as? String ?: "-1" }
    override fun getLayoutRes(): Int = R.layout.fragment_client_overview

    private lateinit var mViewPagerAdapter: OverviewPagerAdapter
    private lateinit var mClientDetailsFragment: Fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()
        initViewPager()
        initViewModel()
        loadData()
    }

    private fun initToolbar() {
        mToolbarCommander.hideAll()
        hideBottomBar()
        mToolbarCommander.apply {
            setToolbarTitle(R.string.client)

            showBtnBack()
            initBtnEdit {
                mNavigator.openClientEditFragment(mClientId)
            }
            initBtnRemove { onRemoveClientClicked() }
        }
    }

    private fun initViewPager() {
        mClientDetailsFragment = ClientDetailsFragment.create(mClientId)

        mViewPagerAdapter = OverviewPagerAdapter(childFragmentManager).apply {
            // List order fixes tab positions: details is tab 0 and proceedings is tab 1, matching
            // the labels set below.
            replaceFragments(arrayListOf(mClientDetailsFragment, mProceedingsFragment))
        }

        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = mViewPagerAdapter
        // setupWithViewPager builds the tabs from the adapter, so text and icons can only be set
        // after this. getTabAt returns null for a missing position, which skips that apply.
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById(R.id.view_pager))

        requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)?.apply {
            text = getString(R.string.details)
            setIcon(R.drawable.ic_baseline_person_24)
        }

        requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.apply {
            text = getString(R.string.proceedings)
            setIcon(R.drawable.ic_baseline_gavel_24)
        }
    }

    private fun initViewModel() {
        mViewModel.apply {
            // Bound to viewLifecycleOwner, so callbacks stop once the view is destroyed.
            onErrorLiveData.observe(viewLifecycleOwner) {
                SnackbarHelper.show(requireView(), it)
            }

            // The emitted value is always null, so any emission just means the client was deleted.
            onRemoveClientLiveData.observe(viewLifecycleOwner) {
                mNavigator.onBack()
            }

            clientProceedingsLiveData.observe(viewLifecycleOwner) {
                mProceedingsFragment.updateProceedings(it)
            }
        }
    }

    private fun loadData() {
        mViewModel.loadClientProceedings(mClientId)
    }

    /**
     * The client is deleted only on the positive button. The negative button only cancels the
     * dialog.
     */
    private fun onRemoveClientClicked() {
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.ask_remove_client))
            .setPositiveButton("Так") { _, _ ->
                mViewModel.removeClient(mClientId)
            }
            .setNegativeButton("Відмінити") { dialog, _ ->
                dialog?.cancel()
            }.create().show()
    }

}
