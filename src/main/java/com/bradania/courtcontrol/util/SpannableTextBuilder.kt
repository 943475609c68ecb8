/*
 * Builds styled text in which every occurrence of each given keyword is bold. Each keyword is
 * searched on its own, so matches for different keywords may overlap, and each gets its own span.
 */
package com.bradania.courtcontrol.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

class SpannableTextBuilder {
    companion object {
        fun boldKeywords(text: String?, searchKeywords: ArrayList<String>): SpannableStringBuilder {

            val s = SpannableStringBuilder(text)
            var startIndex = 0

            for (i in 0 until searchKeywords.size) {
                val keyword = searchKeywords[i]
                val keywordLen = keyword.length
                // An empty keyword would match at the same position forever
                if (keywordLen == 0) continue
                // Resetting to 0 makes each keyword scan the whole text, not just what follows the
                // previous keyword's last match.
                startIndex = 0

                var location =
                    text?.indexOf(keyword, startIndex) ?: throw NullPointerException()

                while (location != -1) {
                    // INCLUSIVE_INCLUSIVE makes characters later inserted at either edge of a
                    // match bold as well.
                    s.setSpan(
                        StyleSpan(Typeface.BOLD),
                        location, location + keywordLen,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    // Resuming at the match end keeps matches apart: in "aaa" the keyword "aa"
                    // bolds only 0–2.
                    startIndex = location + keywordLen
                    location = text.indexOf(keyword, startIndex)
                }
            }

            return s
        }
    }
}
