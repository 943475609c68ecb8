/*
 * Shows the clients in a recycler view, with an empty-state view and a progress indicator, and
 * opens a client's overview when a row is tapped. onViewCreated sets up the toolbar, bottom bar
 * and adapter, then the observers, and only then starts loading. ClientsViewModel supplies the
 * client list, error messages and loading state through LiveData tied to the view lifecycle.
 */
package com.bradania.courtcontrol.view.main.clients.list

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment

import kotlinx.android.synthetic.main.fragment_clients.view.*

import org.koin.androidx.viewmodel.ext.android.getViewModel

class ClientsFragment : BaseMainActivityFragment() {
  private val viewModel: ClientsViewModel by lazy { getViewModel<ClientsViewModel>() }
  private lateinit var adapter: ClientsItemAdapter

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    initToolbar()
    showBottomBar()
    // Must run before initViewModel, because the list observer calls adapter.replace and adapter
    // is lateinit.
    initRecyclerView()
    initViewModel()
    loadData()
  }

  private fun initRecyclerView() {
    adapter = ClientsItemAdapter(requireContext())
    adapter.setOnItemClickListener { _, item, _, _ ->
      mNavigator.openClientOverviewFragment(item.id)
    }

    view!!.rv_clients.layoutManager = LinearLayoutManager(requireContext())
    view!!.rv_clients.adapter = adapter
  }

  private fun initToolbar() {
    mToolbarCommander.run {
      hideAll()
      setToolbarTitle(R.string.clients)
      showBtnAdd()
      showUserProfileIcon()
      showBtnDonate()
    }
  }

  private fun loadData() {
    viewModel.loadClients()
  }

  private fun initViewModel() = viewModel.run {
    clientsLiveData.observe(viewLifecycleOwner, Observer {
      adapter.replace(it)
      // After the adapter gets the new list, view_if_empty is shown only when the list is empty,
      // so both always reflect the same data.
      view!!.view_if_empty.setVisibility(it.isEmpty())
    })

    onErrorLiveData.observe(viewLifecycleOwner, Observer { SnackbarHelper.show(requireView(), it) })
    loadingEvent.observe(viewLifecycleOwner, Observer {
      view!!.progress.setVisibility(it)
    })
  }

  override fun getLayoutRes(): Int = R.layout.fragment_clients
}
