/*
 * Gives the rest of the app one place to reach the CourtControlApi backend. Each method forwards
 * its arguments to a single CourtControlApi call and returns that call's Observable or Completable
 * after passing it through the toMainThread extension. It adds no caching, mapping or error
 * handling. The account calls (login, register, forgetPassword, resetPassword, googleSignIn) send
 * no token, and every other call first passes the bearer token taken from AuthService. Both
 * dependencies come from Koin, so the repository works only after Koin has been started.
 */
package com.bradania.courtcontrol.api

import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.api.dtos.FairDto
import com.bradania.courtcontrol.api.dtos.ForgetPasswordDto
import com.bradania.courtcontrol.api.dtos.GoogleSignInDto
import com.bradania.courtcontrol.api.dtos.JudgmentDetailsDto
import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.api.dtos.LoggedAccountDto
import com.bradania.courtcontrol.api.dtos.LoginAccountDto
import com.bradania.courtcontrol.api.dtos.Page
import com.bradania.courtcontrol.api.dtos.ProceedingDetailsDto
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.api.dtos.ProceedingsSearchDto
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.api.dtos.RegisterAccountDto
import com.bradania.courtcontrol.api.dtos.RegisterDeviceDto
import com.bradania.courtcontrol.api.dtos.RegisterPaymentDto
import com.bradania.courtcontrol.api.dtos.ResetPasswordDto
import com.bradania.courtcontrol.extension.toMainThread
import com.bradania.courtcontrol.services.AuthService

import io.reactivex.Completable
import io.reactivex.Observable

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Implements KoinComponent so the inject() delegates below can resolve from the global Koin
 * context without constructor parameters.
 */
class AppRepository : KoinComponent {

    /**
     * Resolved lazily on first access, so a missing Koin definition shows up as an exception on
     * the first repository call rather than at construction.
     */
    private val mCourtControlApi: CourtControlApi by inject()
    /**
     * The bearer token is read when a repository method is called, not when the returned stream is
     * subscribed. A stream built before the token changes therefore still sends the old token.
     */
    private val mAuthService: AuthService by inject()

    /**
     * Unauthenticated: the form goes to the API as given, and the emitted LoggedAccountDto is not
     * stored by this class.
     */
    fun login(formAuthorization: LoginAccountDto): Observable<LoggedAccountDto> {
        return mCourtControlApi.loginAccount(formAuthorization)
                .toMainThread()
    }

    fun register(formRegistration: RegisterAccountDto): Observable<LoggedAccountDto> {
        return mCourtControlApi.registrationUser(formRegistration)
                .toMainThread()
    }

    /**
     * Unlike resetPassword, which emits a LoggedAccountDto, this emits the same DTO type it sends.
     */
    fun forgetPassword(forgetPassword: ForgetPasswordDto): Observable<ForgetPasswordDto> {
        return mCourtControlApi.forgetPassword(forgetPassword)
                .toMainThread()
    }

    fun resetPassword(resetPassword: ResetPasswordDto): Observable<LoggedAccountDto> {
        return mCourtControlApi.resetPassword(resetPassword)
                .toMainThread()
    }

    fun googleSignIn(googleSignInDto: GoogleSignInDto): Observable<LoggedAccountDto> {
        return mCourtControlApi.googleSignIn(googleSignInDto)
                .toMainThread()
    }

    /**
     * Completable: callers learn only success or failure, and no response body is exposed.
     */
    fun registerDevice(registerDeviceDto: RegisterDeviceDto): Completable {
        return mCourtControlApi.registerDevice(mAuthService.bearerToken, registerDeviceDto)
                .toMainThread()
    }

    /**
     * Sends the whole list in one request, and an empty list is still forwarded.
     */
    fun registerPayments(registerPaymentDtos: List<RegisterPaymentDto>): Completable {
        return mCourtControlApi.registerPayments(mAuthService.bearerToken, registerPaymentDtos)
                .toMainThread()
    }

    /**
     * Loads the full list in one response, while getProceedingsPage is the paged counterpart.
     */
    fun getProceedings(): Observable<List<ProceedingDto>> {
        return mCourtControlApi.loadProceedings(mAuthService.bearerToken)
                .toMainThread()
    }

    /**
     * Always asks for DEFAULT_PAGE_SIZE items, so callers cannot choose the size. For example,
     * getProceedingsPage(3) requests page index 3 with size 10.
     */
    fun getProceedingsPage(pageIndex: Int): Observable<Page<ProceedingDto>> {
        return mCourtControlApi.loadProceedingsPage(mAuthService.bearerToken, pageIndex, DEFAULT_PAGE_SIZE)
                .toMainThread()
    }

    fun getProceeding(proceedingId: String): Observable<ProceedingDto> {
        return mCourtControlApi.loadProceeding(mAuthService.bearerToken, proceedingId)
                .toMainThread()
    }

    fun getProceedingDetails(proceedingId: String): Observable<ProceedingDetailsDto> {
        return mCourtControlApi.loadProceedingDetails(mAuthService.bearerToken, proceedingId)
                .toMainThread()
    }

    fun createProceeding(proceedingDto: ProceedingDto): Observable<ProceedingDto> {
        return mCourtControlApi.createProceeding(mAuthService.bearerToken, proceedingDto)
                .toMainThread()
    }

    /**
     * The id is read from the DTO and sent together with the full DTO, so the DTO passed in must
     * carry the id of the proceeding being changed.
     */
    fun updateProceeding(proceedingDto: ProceedingDto): Observable<ProceedingDto> {
        return mCourtControlApi.updateProceeding(
                mAuthService.bearerToken,
                proceedingDto.id,
                proceedingDto
        ).toMainThread()
    }

    fun deleteProceeding(proceedingId: String): Completable {
        return mCourtControlApi.removeProceeding(mAuthService.bearerToken, proceedingId)
                .toMainThread()
    }

    fun getProceedingAssignments(proceedingId: String): Observable<List<AssignmentDto>> {
        return mCourtControlApi.loadProceedingAssignments(mAuthService.bearerToken, proceedingId)
                .toMainThread()
    }

    fun getProceedingJudgments(proceedingId: String): Observable<List<JudgmentDto>> {
        return mCourtControlApi.loadProceedingJudgments(mAuthService.bearerToken, proceedingId)
                .toMainThread()
    }

    fun getProceedingFairs(proceedingId: String): Observable<List<FairDto>> {
        return mCourtControlApi.loadProceedingFairs(mAuthService.bearerToken, proceedingId)
                .toMainThread()
    }

    /**
     * Marks judgments by proceeding id in one call, separate from markJudgmentAsRead, which takes
     * a single judgment id.
     */
    fun markProceedingJudgmentsAsRead(proceedingId: String): Completable {
        return mCourtControlApi.markProceedingJudgmentsAsRead(mAuthService.bearerToken, proceedingId)
                .toMainThread()
    }

    fun getProceedingsCount(): Observable<Int> {
        return mCourtControlApi.getProceedingsCount(mAuthService.bearerToken)
                .toMainThread()
    }

    /**
     * Uses the same fixed page size as getProceedingsPage. To fetch further result pages, send the
     * same search DTO again with another page index.
     */
    fun searchProceedings(proceedingsSearchDto: ProceedingsSearchDto, pageIndex: Int): Observable<Page<ProceedingDto>> {
        return mCourtControlApi.proceedingsSearch(mAuthService.bearerToken, proceedingsSearchDto, pageIndex, DEFAULT_PAGE_SIZE)
                .toMainThread()
    }

    fun getAssignmentsUnreadCount(): Observable<Int> {
        return mCourtControlApi.loadAssignmentsUnreadCount(mAuthService.bearerToken)
                .toMainThread()
    }

    fun getAssignments(): Observable<List<AssignmentDto>> {
        return mCourtControlApi.loadAssignments(mAuthService.bearerToken)
                .toMainThread()
    }

    fun getAssignmentDetails(assignmentId: String): Observable<AssignmentDto> {
        return mCourtControlApi.loadAssignmentDetails(mAuthService.bearerToken, assignmentId)
                .toMainThread()
    }

    fun markAssignmentAsRead(assignmentId: String): Completable {
        return mCourtControlApi.markAssignmentAsRead(mAuthService.bearerToken, assignmentId)
                .toMainThread()
    }

    fun createAssignment(assignmentDto: AssignmentDto): Observable<AssignmentDto> {
        return mCourtControlApi.createAssignment(mAuthService.bearerToken, assignmentDto)
                .toMainThread()
    }

    fun getJudgments(): Observable<List<JudgmentDto>> {
        return mCourtControlApi.loadJudgments(mAuthService.bearerToken)
                .toMainThread()
    }

    /**
     * Unlike getProceedingsPage, no page size is sent, so the size is whatever the CourtControlApi
     * call itself uses.
     */
    fun getJudgmentsPage(pageIndex: Int): Observable<Page<JudgmentDto>> {
        return mCourtControlApi.loadJudgmentsPage(mAuthService.bearerToken, pageIndex)
                .toMainThread()
    }

    fun getJudgment(judgmentId: String): Observable<JudgmentDto> {
        return mCourtControlApi.getJudgment(mAuthService.bearerToken, judgmentId)
                .toMainThread()
    }

    fun getJudgmentsUnreadCount(): Observable<Int> {
        return mCourtControlApi.loadJudgmentsUnreadCount(mAuthService.bearerToken)
                .toMainThread()
    }

    fun getJudgmentDetails(judgmentId: String): Observable<JudgmentDetailsDto> {
        return mCourtControlApi.loadJudgmentDetails(mAuthService.bearerToken, judgmentId)
                .toMainThread()
    }

    fun markJudgmentAsRead(judgmentId: String): Completable {
        return mCourtControlApi.markJudgmentAsRead(mAuthService.bearerToken, judgmentId)
                .toMainThread()
    }

    /**
     * Emits a JudgmentDetailsDto from the API rather than being a Completable like the
     * mark-as-read calls.
     */
    fun sendJudgmentPdfDocumentToEmail(judgmentId: String): Observable<JudgmentDetailsDto> {
        return mCourtControlApi.sendJudgmentPdfDocumentToEmail(mAuthService.bearerToken, judgmentId)
                .toMainThread()
    }

    fun getClients(): Observable<List<ClientDto>> {
        return mCourtControlApi.getClients(mAuthService.bearerToken)
                .toMainThread()
    }

    fun getClient(clientId: String): Observable<ClientDto> {
        return mCourtControlApi.getClient(mAuthService.bearerToken, clientId)
                .toMainThread()
    }

    fun getClientProceedings(clientId: String): Observable<List<ProceedingDto>> {
        return mCourtControlApi.getClientProceedings(mAuthService.bearerToken, clientId)
                .toMainThread()
    }

    /**
     * Returns a Completable, so unlike createProject and createAssignment, callers get no created
     * ClientDto back.
     */
    fun createClient(clientDto: ClientDto): Completable {
        return mCourtControlApi.createClient(mAuthService.bearerToken, clientDto)
                .toMainThread()
    }

    /**
     * As in updateProceeding, the id comes from the DTO itself, so it must be set before calling.
     */
    fun updateClient(clientDto: ClientDto): Observable<ClientDto> {
        return mCourtControlApi.updateClient(mAuthService.bearerToken, clientDto.id, clientDto)
                .toMainThread()
    }

    fun deleteClient(clientId: String): Completable {
        return mCourtControlApi.removeClient(mAuthService.bearerToken, clientId)
                .toMainThread()
    }

    fun getProjects(): Observable<List<ProjectDto>> {
        return mCourtControlApi.loadProjects(mAuthService.bearerToken)
                .toMainThread()
    }

    fun getProjectDetails(projectId: String): Observable<ProjectDto> {
        return mCourtControlApi.loadProjectsDetails(mAuthService.bearerToken, projectId)
                .toMainThread()
    }

    fun deleteProject(projectId: String): Completable {
        return mCourtControlApi.removeProject(mAuthService.bearerToken, projectId)
                .toMainThread()
    }

    fun updateProject(projectDto: ProjectDto): Observable<ProjectDto> {
        return mCourtControlApi.updateProject(mAuthService.bearerToken, projectDto.id, projectDto)
                .toMainThread()
    }

    fun createProject(project: ProjectDto): Observable<ProjectDto> {
        return mCourtControlApi.createProject(mAuthService.bearerToken, project)
                .toMainThread()
    }

    /**
     * pageIndex defaults to 0 and, as in getJudgmentsPage, no page size is sent. caseInvolved is
     * forwarded as a plain string.
     */
    fun searchAssignments(caseInvolved: String, pageIndex: Int = 0): Observable<Page<AssignmentDto>> {
        return mCourtControlApi.searchAssignments(mAuthService.bearerToken, caseInvolved,pageIndex)
                .toMainThread()
    }
    /**
     * Page size used only by getProceedingsPage and searchProceedings, so changing it affects
     * both.
     */
    companion object {
        private const val DEFAULT_PAGE_SIZE = 10
    }
}
