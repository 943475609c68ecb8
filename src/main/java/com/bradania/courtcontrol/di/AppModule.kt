/*
 * Declares the Koin dependency graph for the app. Screen ViewModels are registered as viewModel
 * factories, and the repository, the ServicesProvider.gson object, the network API, LocalDb and
 * the services are registered as singletons. Koin resolves each definition lazily when it is first
 * requested, so the order of declarations inside the block does not matter. Each bare get() is
 * matched by the type of the constructor parameter it fills. Every definition that uses the
 * Context needs the Android context to have been supplied when Koin is started, before any of them
 * are resolved.
 */
package com.bradania.courtcontrol.di

import android.content.Context
import com.bradania.courtcontrol.api.AppRepository
import com.bradania.courtcontrol.api.RetrofitProvider
import com.bradania.courtcontrol.services.AuthService
import com.bradania.courtcontrol.services.CalendarSyncService
import com.bradania.courtcontrol.services.PaymentsService
import com.bradania.courtcontrol.services.ReviewService
import com.bradania.courtcontrol.util.pref.LocalDb
import com.bradania.courtcontrol.view.forgetpassword.ForgetPasswordViewModel
import com.bradania.courtcontrol.view.login.LoginViewModel
import com.bradania.courtcontrol.view.main.MainActivityViewModel
import com.bradania.courtcontrol.view.main.assignments.details.AssignmentDetailsViewModel
import com.bradania.courtcontrol.view.main.assignments.edit.AssignmentEditViewModel
import com.bradania.courtcontrol.view.main.assignments.list.AssignmentsViewModel
import com.bradania.courtcontrol.view.main.assignments.search.AssignmentsSearchViewModel
import com.bradania.courtcontrol.view.main.clients.details.ClientDetailsViewModel
import com.bradania.courtcontrol.view.main.clients.edit.ClientEditViewModel
import com.bradania.courtcontrol.view.main.clients.list.ClientsViewModel
import com.bradania.courtcontrol.view.main.clients.overview.ClientOverviewViewModel
import com.bradania.courtcontrol.view.main.judgments.list.JudgmentsViewModel
import com.bradania.courtcontrol.view.main.judgments.overview.JudgmentOverviewViewModel
import com.bradania.courtcontrol.view.main.proceedings.details.ProceedingDetailsViewModel
import com.bradania.courtcontrol.view.main.proceedings.edit.ProceedingEditViewModel
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsViewModel
import com.bradania.courtcontrol.view.main.proceedings.overview.ProceedingOverviewViewModel
import com.bradania.courtcontrol.view.main.proceedings.search.ProceedingsSearchViewModel
import com.bradania.courtcontrol.view.main.projects.details.ProjectDetailsViewModel
import com.bradania.courtcontrol.view.main.projects.edit.ProjectEditViewModel
import com.bradania.courtcontrol.view.main.projects.list.ProjectsViewModel
import com.bradania.courtcontrol.view.main.projects.overview.ProjectOverviewViewModel
import com.bradania.courtcontrol.view.main.userProfile.UserProfileViewModel
import com.bradania.courtcontrol.view.register.RegisterViewModel
import com.bradania.courtcontrol.view.splash.SplashViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule =  module {

    // Each viewModel entry builds a new instance through a no-argument constructor when a
    // ViewModel store owner, such as an Activity or Fragment, first asks for it. The instance then
    // lives as long as that owner's store, so a configuration change such as a screen rotation
    // reuses the same object.
    viewModel  { LoginViewModel() }
    viewModel { RegisterViewModel() }
    viewModel { MainActivityViewModel() }
    viewModel { SplashViewModel() }
    viewModel { ForgetPasswordViewModel() }

    viewModel { ProceedingsViewModel() }
    viewModel { ProceedingDetailsViewModel() }
    viewModel { ProceedingOverviewViewModel() }
    viewModel { ProceedingEditViewModel() }
    viewModel { ProceedingsSearchViewModel() }

    viewModel { ClientsViewModel() }
    viewModel { ClientDetailsViewModel() }
    viewModel { ClientOverviewViewModel() }
    viewModel { ClientEditViewModel() }

    viewModel { AssignmentsViewModel() }
    viewModel { AssignmentDetailsViewModel() }
    viewModel { AssignmentEditViewModel() }
    viewModel { AssignmentsSearchViewModel() }

    viewModel { JudgmentsViewModel() }
    viewModel { JudgmentOverviewViewModel() }

    viewModel { ProjectsViewModel() }
    viewModel { ProjectDetailsViewModel() }
    viewModel { ProjectOverviewViewModel() }
    viewModel { ProjectEditViewModel() }

    viewModel { UserProfileViewModel() }

    // Each single is created once, on first request, and the same instance is returned to every
    // later get() of that type from this container.
    single { AppRepository() }
    single { ServicesProvider.gson}
    single { RetrofitProvider.getCourtControlApi() }
    // Both arguments are resolved by type. get<Context>() yields the context registered at
    // startup, and the bare get() takes whichever definition matches LocalDb's second parameter
    // type. If none matches, Koin throws when LocalDb is first requested.
    single { LocalDb(get<Context>(), get()) }
    // androidContext() gives the same context as get<Context>() above. The two get() calls are
    // matched to AuthService's second and third parameter types.
    single { AuthService(androidContext(), get(), get()) }
    single { ReviewService(get()) }
    single { CalendarSyncService() }
    single { PaymentsService(androidContext()) }

}
