/*
 * Shows the Play in-app review flow when the stored session count is a multiple of five. It
 * requests review info first and launches the flow only if that request succeeds.
 */
package com.bradania.courtcontrol.services

import android.app.Activity

import com.bradania.courtcontrol.util.pref.LocalDb
import com.google.android.play.core.review.ReviewManagerFactory

import timber.log.Timber

class ReviewService(private val mLocalDb: LocalDb) {

    // Asks for a review on every fifth session
    fun showReviewIfNeed(activity: Activity) {
        // A count of 0 also passes, since 0 % 5 is 0. Counts 5 and 10 show the review, while 7
        // returns here.
        if (mLocalDb.sessionCount % 5 != 0 ) return
        showReview(activity)
    }

    private fun showReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        val reviewInfo = manager.requestReviewFlow()
        // The review flow is launched only after the request task succeeds. A failure is logged
        // and the review is not retried.
        reviewInfo.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                manager.launchReviewFlow(activity, reviewInfo)
            } else {
                Timber.i("Error while review")
            }
        }
    }
}
