package com.bradania.courtcontrol.view.main.projects

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.main.clients.MainScreenUserTest
import com.bradania.courtcontrol.view.main.projects.details.ProjectDetailsFragment
import com.bradania.courtcontrol.view.main.projects.edit.ProjectEditFragment
import com.bradania.courtcontrol.view.main.projects.list.ProjectsFragment
import com.bradania.courtcontrol.view.main.projects.overview.ProjectOverviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectsJobTest : MainScreenUserTest() {

    @Test
    fun `a project is added, shown with its proceedings, edited and removed back to the list`() {
        logIn()
        openMain(R.id.page_projects)
        val list = waitFor<ProjectsFragment>()
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.view_if_empty).visibility)
        tap(R.id.btn_add)
        val form = waitFor<ProjectEditFragment>().requireView()
        type(form, R.id.ed_project_name, "Estate")
        type(form, R.id.ed_project_info, "Land dispute")
        tap(R.id.btn_apply)
        val rows = waitFor<ProjectsFragment>().requireView().findViewById<RecyclerView>(R.id.rv_projects)
        waitUntil { rows.adapter!!.itemCount == 1 }
        assertEquals("Estate", text(row(rows, 0), R.id.tv_project_name))
        val project = api.loadProjects(token).blockingFirst().single()
        api.createProceeding(token, ProceedingDto(courtCaseNumber = "910/2231/26", projectId = project.id)).blockingFirst()

        tap(row(rows, 0))
        val overview = waitFor<ProjectOverviewFragment>()
        val details = { overview.childFragmentManager.fragments.first { it is ProjectDetailsFragment }.view }
        waitUntil { layOut(); details()?.let { text(it, R.id.tv_project_name) } == "Estate" }
        assertEquals("Land dispute", text(details()!!, R.id.tv_project_info))
        waitUntil { layOut(); nestedProceedings(overview).adapter!!.itemCount == 1 }

        tap(R.id.btn_edit)
        val editForm = waitFor<ProjectEditFragment>().requireView()
        waitUntil { text(editForm, R.id.ed_project_name) == "Estate" }
        type(editForm, R.id.ed_project_name, "Estate sale")
        tap(R.id.btn_apply)
        val reopened = waitFor<ProjectOverviewFragment>()
        waitUntil { layOut(); reopened.childFragmentManager.fragments.first { it is ProjectDetailsFragment }.view
            ?.let { text(it, R.id.tv_project_name) } == "Estate sale" }
        assertEquals("Estate sale", api.loadProjectsDetails(token, project.id).blockingFirst().name)

        tap(R.id.btn_remove)
        confirm()
        val emptied = waitFor<ProjectsFragment>().requireView()
        waitUntil { emptied.findViewById<RecyclerView>(R.id.rv_projects).adapter!!.itemCount == 0 }
        assertTrue(api.loadProjects(token).blockingFirst().isEmpty())
    }
}
