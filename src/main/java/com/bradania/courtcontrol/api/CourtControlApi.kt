/*
 * Declares the backend's HTTP contract as a Retrofit service interface, and Retrofit builds the
 * implementation at runtime. Registration, login, Google sign-in and the two password calls send
 * no Authorization header. Every other method takes the token as its first argument and sends it
 * verbatim as that header value. Observable results emit the decoded body once and then complete,
 * while Completable results only signal success or failure. With the RxJava 2 adapter, a non-2xx
 * response arrives as an error, and nothing is sent until the returned stream is subscribed.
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

import io.reactivex.Completable
import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths without a leading slash are appended to the base URL's path. Paths that start with a slash
 * resolve from the host root instead. The two forms only reach the same place when the base URL
 * has no path part.
 */
interface CourtControlApi {

    @POST("api/account/register")
    fun registrationUser(@Body formRegistration: RegisterAccountDto): Observable<LoggedAccountDto>

    @POST("api/account/login")
    fun loginAccount(@Body formAuthorization: LoginAccountDto): Observable<LoggedAccountDto>

    @POST("api/account/google-signin")
    fun googleSignIn(@Body googleSignIn: GoogleSignInDto): Observable<LoggedAccountDto>

    /**
     * This call is usable before login because it needs no token. The response is decoded as the
     * same ForgetPasswordDto type that is sent as the body.
     */
    @POST("/api/Account/forget-password")
    fun forgetPassword(@Body forgetPassword: ForgetPasswordDto): Observable<ForgetPasswordDto>

    @POST("/api/Account/reset-password")
    fun resetPassword(@Body resetPassword: ResetPasswordDto): Observable<LoggedAccountDto>

    /**
     * Completable completes on any 2xx response without reading a body, and errors otherwise, so
     * callers learn only success or failure.
     */
    @POST("api/account/register-device")
    fun registerDevice(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Body registerDeviceDto: RegisterDeviceDto
    ): Completable

    /**
     * The whole list is serialized as one JSON array in a single request. An empty list still
     * sends the request, with an empty array as its body.
     */
    @POST("api/account/register-payments")
    fun registerPayments(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Body registerPaymentDtos: List<RegisterPaymentDto>
    ): Completable

    @GET("api/assignments")
    fun loadAssignments(@Header(HEADER_AUTHORIZATION) token: String): Observable<List<AssignmentDto>>

    /**
     * Query values are URL-encoded and appended in parameter order. So caseInvolved "Smith & Co"
     * with pageIndex 0 goes out as ?caseInvolved=Smith%20%26%20Co&pageIndex=0.
     */
    @GET("/api/search/assignments")
    fun searchAssignments(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Query("caseInvolved") caseInvolved: String,
        @Query(QUERY_PAGE_INDEX) pageIndex: Int
     ) : Observable<Page<AssignmentDto>>

    @GET("api/assignments/{id}/details")
    fun loadAssignmentDetails(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ):Observable<AssignmentDto>

    @POST("api/assignments")
    fun createAssignment(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Body assignmentDto: AssignmentDto
    ): Observable<AssignmentDto>

    @GET("api/assignments/unread-count")
    fun loadAssignmentsUnreadCount(
        @Header(HEADER_AUTHORIZATION) token: String
    ): Observable<Int>

    @PUT("api/assignments/{id}/actions/mark-as-read")
    fun markAssignmentAsRead(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Completable

    @GET("/api/proceedings/count")
    fun getProceedingsCount(
        @Header(HEADER_AUTHORIZATION) token: String
    ): Observable<Int>

    @GET("api/proceedings")
    fun loadProceedings(@Header(HEADER_AUTHORIZATION) token: String): Observable<List<ProceedingDto>>

    /**
     * Filters travel in the JSON body while paging goes in the query string. The literal keys
     * equal QUERY_PAGE_INDEX and QUERY_PAGE_SIZE, so this call uses the same parameter names as
     * loadProceedingsPage.
     */
    @POST("api/proceedings/search")
    fun proceedingsSearch(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Body proceedingsSearchDto: ProceedingsSearchDto,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ):Observable<Page<ProceedingDto>>

    /**
     * A pageIndex of 1 and a pageSize of 20 become ?pageIndex=1&pageSize=20, and the response is
     * decoded into the Page wrapper.
     */
    @GET("api/proceedings/page")
    fun loadProceedingsPage(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Query(QUERY_PAGE_INDEX) pageIndex: Int,
        @Query(QUERY_PAGE_SIZE) pageSize: Int
    ): Observable<Page<ProceedingDto>>

    @GET("api/proceedings/{id}")
    fun loadProceeding(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Observable<ProceedingDto>

    @GET("api/proceedings/{id}/details")
    fun loadProceedingDetails(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Observable<ProceedingDetailsDto>

    /**
     * The full ProceedingDto is sent as the PUT body, and the server's response is decoded back
     * into a ProceedingDto.
     */
    @PUT("api/proceedings/{id}")
    fun updateProceeding(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String,
        @Body proceedingDto: ProceedingDto
    ): Observable<ProceedingDto>

    @DELETE("api/proceedings/{id}")
    fun removeProceeding(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Completable

    @POST("api/proceedings")
    fun createProceeding(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Body proceedingDto: ProceedingDto
    ): Observable<ProceedingDto>

    @GET("api/proceedings/{id}/assignments")
    fun loadProceedingAssignments(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Observable<List<AssignmentDto>>

    @GET("api/proceedings/{id}/fairs")
    fun loadProceedingFairs(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Observable<List<FairDto>>


    @GET("api/judgments")
    fun loadJudgments(
        @Header(HEADER_AUTHORIZATION) token: String
    ): Observable<List<JudgmentDto>>

    @GET("api/proceedings/{id}/judgments")
    fun loadProceedingJudgments(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Observable<List<JudgmentDto>>

    /**
     * This marks the judgments as read in one call keyed by the proceeding id, not by any single
     * judgment id.
     */
    @PUT("api/proceedings/{id}/judgments/actions/mark-as-read")
    fun markProceedingJudgmentsAsRead(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Completable

    /**
     * Only the page index is sent here; unlike loadProceedingsPage, no page size parameter goes
     * with the request.
     */
    @GET("api/judgments/page")
    fun loadJudgmentsPage(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Query(QUERY_PAGE_INDEX) pageIndex: Int
    ): Observable<Page<JudgmentDto>>

    @GET("api/judgments/unread-count")
    fun loadJudgmentsUnreadCount(
        @Header(HEADER_AUTHORIZATION) token: String
    ): Observable<Int>

    @GET("/api/judgments/{id}/details")
    fun loadJudgmentDetails(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Observable<JudgmentDetailsDto>

    @GET("api/judgments/{id}")
    fun getJudgment(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Observable<JudgmentDto>

    @PUT("api/judgments/{id}/actions/mark-as-read")
    fun markJudgmentAsRead(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Completable

    @GET("api/clients/{id}/proceedings")
    fun getClientProceedings(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path("id") id: String
    ): Observable<List<ProceedingDto>>

    @GET("api/clients")
    fun getClients(
        @Header(HEADER_AUTHORIZATION) token: String
    ): Observable<List<ClientDto>>


    @PUT("api/clients/{id}")
    fun updateClient(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path("id") id: String,
        @Body client: ClientDto
    ): Observable<ClientDto>

    /**
     * Unlike updateClient, creation returns Completable, so no ClientDto is decoded from the
     * response. Callers that need the stored client must fetch it again, for example through
     * getClients.
     */
    @POST("api/clients")
    fun createClient(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Body client: ClientDto
    ): Completable

    @GET("api/clients/{id}")
    fun getClient(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path("id") id: String
    ): Observable<ClientDto>

    @DELETE("api/clients/{id}")
    fun removeClient(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path("id") id: String
    ): Completable


    @GET("/api/Projects/{id}/details")
    fun loadProjectsDetails(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path(PATH_ID) id: String
    ): Observable<ProjectDto>

    @PUT("api/projects/{projectId}")
    fun updateProject(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path("projectId") id: String,
        @Body projectDto: ProjectDto
    ): Observable<ProjectDto>

    @POST("api/projects")
    fun createProject(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Body projectDto: ProjectDto
    ): Observable<ProjectDto>

    /**
     * The judgmentId is placed before the .pdf suffix, so id 42 requests /api/Judgments/42.pdf.
     * The response body is still parsed by the JSON converter into a JudgmentDetailsDto.
     */
    @GET("/api/Judgments/{judgmentId}.pdf")
    fun sendJudgmentPdfDocumentToEmail(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path("judgmentId") id: String
    ): Observable<JudgmentDetailsDto>

    @GET("/api/projects")
    fun loadProjects(
        @Header(HEADER_AUTHORIZATION) token: String
    ): Observable<List<ProjectDto>>

    @DELETE("/api/projects/{projectId}")
    fun removeProject(
        @Header(HEADER_AUTHORIZATION) token: String,
        @Path("projectId") id: String
    ): Completable

    /**
     * These values must be compile-time constants to be used as annotation arguments. Being
     * private keeps them inside the interface.
     */
    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"

        private const val PATH_ID = "id"
        private const val QUERY_PAGE_INDEX = "pageIndex"
        private const val QUERY_PAGE_SIZE = "pageSize"
    }
}
