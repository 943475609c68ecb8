/*
 * Puts a client's name into the single text field of a spinner row, or a placeholder text when the
 * row has no client.
 */
package com.bradania.courtcontrol.view.main

import android.view.View
import android.widget.TextView

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.view.base.BaseSpinnerAdapter

/**
 * Spinner rows that show each client by its name, using the layout given by getLayoutRes().
 */
class ClientSpinnerAdapter : BaseSpinnerAdapter<ClientDto>() {
    override fun getLayoutRes(): Int = R.layout.row_spinner_client

    override fun updateView(view: View, item: ClientDto?) {
        // A null item shows the data_missing string, so such a row still carries text.
        if (item == null) {
            view.findViewById<TextView>(R.id.tv_client_name).text =
                    view.context.getString(R.string.data_missing)
        } else {
            view.findViewById<TextView>(R.id.tv_client_name).text =
                    item.name
        }
    }
}
