/*
 * Shows a list of stage names and dates in a recycler. The adapter passes an empty starting list
 * and FairViewHolderFactory to BaseRecyclerAdapter. The factory builds each row as a FairItemView
 * wrapped in a FairViewHolder. Its bind copies one FairDto's stage name and formatted date into
 * that row.
 */
package com.bradania.courtcontrol.view.main.proceedings.details

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.FairDto
import com.bradania.courtcontrol.util.DATE_FORMAT
import com.bradania.courtcontrol.view.base.BaseRecyclerAdapter
import com.bradania.courtcontrol.view.base.BaseViewHolder
import java.text.SimpleDateFormat

class FairsAdapter(
    context: Context
) : BaseRecyclerAdapter<FairDto, FairsAdapter.FairItemView>(
    context,
    emptyList(),
    FairViewHolderFactory()
) {

    class FairViewHolder(view: FairItemView) :
        BaseViewHolder<FairDto, FairItemView>(view) {

        override fun bind(view: FairItemView, item: FairDto, position: Int) {
            view.setData(item)
        }
    }

    class FairViewHolderFactory : BaseViewHolder.Factory<FairDto, FairItemView> {

        override fun create(context: Context): BaseViewHolder<FairDto, FairItemView> = FairViewHolder(
            FairItemView(context).apply {
                // Rows stretch to the full list width and take the height of their inflated
                // content.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        )
    }

    class FairItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {
        init {
            inflate(context, R.layout.row_fair, this)
        }

        fun setData(item: FairDto) {
            findViewById<AppCompatTextView>(R.id.tv_stage_name).text = item.stageName
            // The formatter is built from the shared DATE_FORMAT pattern with no locale given, so
            // it uses the device's default locale. A new formatter is created on every bind.
            findViewById<AppCompatTextView>(R.id.tv_stage_date).text =
                SimpleDateFormat(DATE_FORMAT).format(item.stageDate)
        }
    }
}
