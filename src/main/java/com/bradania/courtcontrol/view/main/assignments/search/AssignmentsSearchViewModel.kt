package com.bradania.courtcontrol.view.main.assignments.search

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.view.base.BaseViewModel
import timber.log.Timber

class AssignmentsSearchViewModel : BaseViewModel() {

    val assignmentsLiveData = MutableLiveData<List<AssignmentDto>?>()

    private var mLastCaseInvolved = ""
    private var mLastPageIndex = -1
    /**
     * Every page loaded for the current search; each value posted holds them all, so a new view
     * shows the earlier pages too.
     */
    private val mAssignments = mutableListOf<AssignmentDto>()

    fun searchAssignments(caseInvolved: String) {
        // A null value tells the view to clear the previous results
        assignmentsLiveData.postValue(null)
        mLastCaseInvolved = caseInvolved
        mAssignments.clear()

        mAppRepository.searchAssignments(caseInvolved).fetchData(
            {
                // Stores the returned page so that loadMore asks for the page after it.
                mLastPageIndex = it.pageIndex
                mAssignments.addAll(it.items)
                assignmentsLiveData.postValue(mAssignments.toList())
            },
            {
                onErrorLiveData.postValue(it.message)
            }
        )
    }

    fun loadMore() {
        // Starting from -1, a loadMore before any search requests page 0 for an empty query.
        val pageNo = mLastPageIndex + 1

        mAppRepository.searchAssignments(mLastCaseInvolved, pageNo).fetchData(
            { assignmentsPage ->
                if (assignmentsPage.items.isNotEmpty()) {
                    mLastPageIndex = assignmentsPage.pageIndex
                    mAssignments.addAll(assignmentsPage.items)
                    assignmentsLiveData.postValue(mAssignments.toList())
                }
            },
            {
                // Paging errors are only logged and never reach onErrorLiveData.
                Timber.e(it)
            }
        )
    }
}
