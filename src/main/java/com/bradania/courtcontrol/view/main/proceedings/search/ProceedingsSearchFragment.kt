/*
 * Lets the user search proceedings by participants. The typed text goes to
 * ProceedingsSearchViewModel, and each list it posts is shown through a ProceedingsAdapter with a
 * result count. The adapter's load-more callback asks the view model for the next page, loading
 * events toggle a progress bar, and error messages appear as snackbars. Tapping a result asks in a
 * dialog whether to open the create screen for that court case number.
 */
package com.bradania.courtcontrol.view.main.proceedings.search

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.focusAndShowKeyboard
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsAdapter
import com.google.android.material.textfield.TextInputEditText
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class ProceedingsSearchFragment : BaseMainActivityFragment() {

    private val mViewModel: ProceedingsSearchViewModel by viewModel()
    private lateinit var mAdapter: ProceedingsAdapter

    override fun getLayoutRes(): Int = R.layout.fragment_proceedings_search

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before initViewModel because it creates mAdapter, which the observers
        // read; touching the lateinit field before that would throw.
        initToolbar()
        initViews()
        initViewModel()
    }

    private fun initViewModel() {
        mViewModel.proceedingsLiveEvent.observe(viewLifecycleOwner) { proceedings ->
            Timber.i("New data. Count: ${proceedings.size}")
            // The label is the search_result string, a colon and the count, so three results give
            // that text followed by ": 3".
            requireView().findViewById<TextView>(R.id.lbl_results).text =
                "${getText(R.string.search_result)}: ${proceedings.size}"
            // search posts an empty list before the first page loads, so a new search clears the
            // shown rows and the count reads 0 until results arrive.
            mAdapter.replace(proceedings)
        }
        mViewModel.onErrorLiveData.observe(viewLifecycleOwner) {
            SnackbarHelper.show(requireView(), it)
        }
        mViewModel.loadingEvent.observe(viewLifecycleOwner) { loading ->
            requireView().findViewById<ProgressBar>(R.id.pr_loading).setVisibility(loading)
        }
    }

    private fun initViews() {
        requireView().findViewById<TextInputEditText>(R.id.et_participants).focusAndShowKeyboard()
        requireView().findViewById<ImageButton>(R.id.btn_search).setOnClickListener {
            val participants = requireView().findViewById<TextInputEditText>(R.id.et_participants).text.toString()
            mViewModel.search(participants)
            // The same text becomes the view model's filter for this search and for every later
            // loadNextPage until the next button press.
            mAdapter.searchText = participants
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val context = requireContext()
        mAdapter = ProceedingsAdapter(context).apply {
            // Pressing save opens the create screen with the tapped item's court case number;
            // cancel only dismisses the dialog, so nothing is created.
            setOnItemClickListener { _, item, _, _ ->
                val dialog = AlertDialog.Builder(requireContext())
                    .setTitle(R.string.app_name)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(getString(R.string.ask_add_proceeding))
                    .setPositiveButton(getString(R.string.save)) { _, _ ->
                        mNavigator.openProceedingCreateFragment(item.courtCaseNumber)
                    }
                    .setNegativeButton(getString(R.string.cancel)) { d, _ ->
                        d.dismiss()
                    }
                    .create()
                dialog.show()
            }
            setOnItemLongClickListener { }
            setOnClientClickedListener {
                mNavigator.openClientOverviewFragment(it)
            }
            setOnProjectClickedListener {
                mNavigator.openProjectOverviewFragment(it)
            }
            // Each load-more call requests the page after the last one that came back with items.
            setLoadMoreListener {
                Timber.i("Load more...")
                mViewModel.loadNextPage()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_proceedings).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_proceedings).adapter = mAdapter
    }

    private fun initToolbar() {
        // All toolbar items are hidden first, so only the title, back and donate controls show on
        // this screen.
        mToolbarCommander.hideAll()
        mToolbarCommander.setToolbarTitle(R.string.proceedings_search)
        mToolbarCommander.showBtnBack()
        mToolbarCommander.showBtnDonate()
    }
}
