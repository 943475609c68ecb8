/*
 * Holder for one judgment row that passes its view up to BaseViewHolder; binding ignores the
 * position and uses only the item's own fields.
 */
package com.bradania.courtcontrol.view.main.judgments.list

import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class JudgmentsViewHolder(view: JudgmentView): BaseViewHolder<JudgmentDto, JudgmentView>(view) {

    /**
     * Rendering is delegated entirely to the row view.
     */
    override fun bind(view: JudgmentView, item: JudgmentDto, position: Int) {
        view.updateUi(item)
    }

}
