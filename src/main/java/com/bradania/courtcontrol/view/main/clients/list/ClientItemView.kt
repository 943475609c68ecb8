/*
 * A list row that inflates row_client into itself and shows a client's name and info text.
 */
package com.bradania.courtcontrol.view.main.clients.list

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.extension.setVisibility

import kotlinx.android.synthetic.main.row_client.view.*

class ClientItemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  init {
    inflate(context, R.layout.row_client, this)
  }

  fun setData(item: ClientDto) {
    tv_client_name.text = item.name
    tv_client_info.text = item.info

    // Visibility is set on every call, so a reused row that showed info before is hidden for a
    // client whose info is null or empty.
    tv_client_info.setVisibility(!item.info.isNullOrEmpty())
  }
}
