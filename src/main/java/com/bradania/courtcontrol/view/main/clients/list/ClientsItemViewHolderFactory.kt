/*
 * Creates the view holders for the clients list, each wrapping a new ClientItemView.
 */
package com.bradania.courtcontrol.view.main.clients.list

import android.content.Context
import android.view.ViewGroup

import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class ClientsItemViewHolderFactory : BaseViewHolder.Factory<ClientDto, ClientItemView> {
  override fun create(context: Context): BaseViewHolder<ClientDto, ClientItemView> {
    val view = ClientItemView(context)
    // Rows fill the list's width and take the height of their content.
    view.layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    return ClientItemViewHolder(view)
  }
}
