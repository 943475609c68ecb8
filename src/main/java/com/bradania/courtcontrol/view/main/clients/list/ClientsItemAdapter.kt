/*
 * Recycler adapter for ClientDto rows that starts with an empty list and builds each row through
 * ClientsItemViewHolderFactory.
 */
package com.bradania.courtcontrol.view.main.clients.list

import android.content.Context

import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.base.BaseRecyclerAdapter

class ClientsItemAdapter(context: Context)
  : BaseRecyclerAdapter<ClientDto, ClientItemView>(
  context, emptyList(), ClientsItemViewHolderFactory()
)
