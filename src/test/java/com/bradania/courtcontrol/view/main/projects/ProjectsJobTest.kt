/*
 * Drives the projects screen from start to finish: a project is created through the edit form,
 * checked in the list, opened in the overview with its details and one proceeding, renamed, and
 * deleted. Each step waits on the UI with waitUntil and then checks the server through api with
 * the logged-in token, so the screen and the stored data must agree. The steps build on each
 * other, because the project id read back after creation is used to attach the proceeding and to
 * load the details later.
 */
package com.bradania.courtcontrol.view.main.projects

import android.view.View
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsFragment
import com.bradania.courtcontrol.view.main.projects.details.ProjectDetailsFragment
import com.bradania.courtcontrol.view.main.projects.edit.ProjectEditFragment
import com.bradania.courtcontrol.view.main.projects.list.ProjectsFragment
import com.bradania.courtcontrol.view.main.projects.overview.ProjectOverviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectsJobTest : AppTest() {

    @Test
    fun `a project is added, shown with its proceedings, edited and removed back to the list`() {
        logIn()
        val main = openMain(R.id.page_projects)
        val list = main.await<ProjectsFragment>()
        // Before any project exists, the empty-state view must be visible, so the account has to
        // start with no projects.
        assertEquals(View.VISIBLE, list.find<View>(R.id.view_if_empty).visibility)
        main.tap(R.id.btn_add)
        val form = main.await<ProjectEditFragment>()
        form.type(R.id.ed_project_name, "Estate")
        form.type(R.id.ed_project_info, "Land dispute")
        main.tap(R.id.btn_apply)
        val rows = main.await<ProjectsFragment>().list(R.id.rv_projects)
        // The list fills in asynchronously after apply, so the test waits for exactly one row
        // before it reads the name.
        waitUntil { rows.adapter!!.itemCount == 1 }
        assertEquals("Estate", rows.row(0).text(R.id.tv_project_name))
        // single() throws unless the server holds exactly one project, so a duplicate save fails
        // the test here.
        val project = api.loadProjects(token).blockingFirst().single()
        addProceeding("910/2231/26", projectId = project.id)
        ProjectDetailsFragment().updateData(project)
        ProceedingsFragment.create(true).updateProceedings(emptyList())

        rows.row(0).tap()
        val overview = main.await<ProjectOverviewFragment>()
        // A lambda rather than a value, because the child fragment and its view may not exist yet
        // when the overview appears; each call looks them up again.
        val details = { overview.childFragmentManager.fragments.first { it is ProjectDetailsFragment }.view }
        waitUntil { details()?.text(R.id.tv_project_name) == "Estate" }
        assertEquals("Land dispute", details()!!.text(R.id.tv_project_info))
        waitUntil { nestedProceedings(overview).adapter!!.itemCount == 1 }

        main.tap(R.id.btn_edit)
        val editForm = main.await<ProjectEditFragment>()
        // The edit form fills in asynchronously, so the test waits for the current name before
        // typing over it.
        waitUntil { editForm.text(R.id.ed_project_name) == "Estate" }
        editForm.type(R.id.ed_project_name, "Estate sale")
        main.tap(R.id.btn_apply)
        val reopened = main.await<ProjectOverviewFragment>()
        waitUntil { reopened.childFragmentManager.fragments.first { it is ProjectDetailsFragment }.view
            ?.text(R.id.tv_project_name) == "Estate sale" }
        assertEquals("Estate sale", api.loadProjectsDetails(token, project.id).blockingFirst().name)

        main.tap(R.id.btn_remove)
        // Removal asks for confirmation first; only after that does the app return to the list,
        // which must end up empty on screen and on the server.
        confirm()
        val emptied = main.await<ProjectsFragment>()
        waitUntil { emptied.list(R.id.rv_projects).adapter!!.itemCount == 0 }
        assertTrue(api.loadProjects(token).blockingFirst().isEmpty())
    }
}
