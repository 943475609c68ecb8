/*
 * Binds a ClientDto to its ClientItemView by passing it to setData; the position is ignored.
 */
package com.bradania.courtcontrol.view.main.clients.list

import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class ClientItemViewHolder(view: ClientItemView) :
  BaseViewHolder<ClientDto, ClientItemView>(view) {
  override fun bind(view: ClientItemView, item: ClientDto, position: Int) {
    view.setData(item)
  }
}
