/*
 * Builds each row as a new ProceedingItemView inside a ProceedingsViewHolder, with layout params
 * that make the row fill the parent's width and take only the height its content needs.
 */
package com.bradania.courtcontrol.view.main.proceedings.list

import android.content.Context
import android.view.ViewGroup

import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class ProceedingsViewHolderFactory : BaseViewHolder.Factory<ProceedingDto, ProceedingItemView> {
    override fun create(context: Context): BaseViewHolder<ProceedingDto, ProceedingItemView> {
        return ProceedingsViewHolder(ProceedingItemView(context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT) })
    }
}
