// Stand-in for the CourtControl backend, written from the app's API interface
// (src/main/java/com/bradania/courtcontrol/api/CourtControlApi.kt and api/dtos): accounts and each
// account's clients, projects and proceedings live in memory; the court side (hearings, judgments,
// case movements) comes from the made-up cases in court-data.json. This file holds the data and the
// logic; StubServer.kt does the HTTP routing and JSON.
package courtcontrol.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.InputStreamReader
import java.util.Date
import java.util.UUID
import kotlin.random.Random

/** Ends a request with this HTTP status and the message as a plain-text body, which the app shows. */
class ApiError(val code: Int, message: String) : RuntimeException(message)

// JSON shapes with the field names of the app's DTOs. Request bodies are read into the same classes,
// so every field is optional here; answers fill in all the fields the app needs.
data class Client(val id: String? = null, val name: String? = null, val ipn: String? = null, val email: String? = null,
                  val phoneNumber: String? = null, val info: String? = null, val colorHex: String? = null)
data class Project(val id: String? = null, val name: String? = null, val info: String? = null, val colorHex: String? = null,
                   val proceedings: List<Proceeding>? = null)
data class Proceeding(val id: String? = null, val courtCaseNumber: String? = null, val info: String? = null,
                      val client: Client? = null, val project: Project? = null, val clientId: String? = null,
                      val projectId: String? = null, val judgmentNewCount: Int = 0, val fair: Fair? = null)
data class Fair(val courtName: String, val caseNumber: String, val caseProc: String, val registrationDate: Date,
                val judge: String, val judges: String, val participants: String, val stageDate: Date, val stageName: String,
                val causeResult: String, val causeDep: String, val type: String, val description: String)
data class Assignment(val id: String? = null, val date: Date? = null, val judges: List<String>? = null,
                      val courtCaseNumber: String? = null, val courtName: String? = null, val courtRoom: String? = null,
                      val caseInvolved: List<String>? = null, val caseDescription: String? = null, val isRead: Boolean = false,
                      val client: Client? = null, val project: Project? = null, val proceeding: Proceeding? = null)
data class Judgment(val id: String, val judgmentNumber: String, val courtCaseNumber: String, val court: String,
                    val judgmentForm: String, val justiceKind: String, val causeCategory: String, val judge: String,
                    val docUrl: String, val adjDate: Date, val receiptDate: Date, val publicDate: Date, val isRead: Boolean,
                    val client: Client?, val project: Project?)
data class JudgmentDetails(val id: String, val htmlContent: String, val courtCaseNumber: String)
data class ProceedingDetails(val id: String, val info: String?, val courtCaseNumber: String, val client: Client?,
                             val project: Project?, val assignments: List<Assignment>, val judgments: List<Judgment>)
data class Page<T>(val pageIndex: Int, val pageSize: Int, val pageCount: Int, val itemsCount: Int, val items: List<T>)
data class LoggedAccount(val id: String, val email: String, val fullName: String?, val photoUrl: String?, val userToken: String)
data class AccountForm(val userName: String? = null, val email: String? = null, val password: String? = null,
                       val googleIdToken: String? = null, val code: String? = null, val newPassword: String? = null)
data class ProceedingsSearch(val participantsContains: String? = null)

// The shape of court-data.json.
class CourtData(val cases: List<CourtCase>)
class CourtCase(val id: String, val caseNumber: String, val courtName: String, val caseProc: String, val registrationDate: Date,
                val judge: String, val judges: String, val justiceKind: String, val causeCategory: String, val type: String,
                val description: String, val parties: List<String>, val hearings: List<Hearing>,
                val judgments: List<CourtJudgment>, val fairs: List<Stage>) {
    val participants get() = parties.joinToString(", ")
}
class Hearing(val id: String, val date: Date, val courtRoom: String?, val caseDescription: String?)
class CourtJudgment(val id: String, val judgmentNumber: String, val judgmentForm: String, val adjDate: Date,
                    val receiptDate: Date, val publicDate: Date, val docUrl: String?, val html: String)
class Stage(val stageDate: Date, val stageName: String, val causeResult: String, val causeDep: String)

class Account(val id: String, val email: String, var fullName: String?, var password: String?) {
    var googleId: String? = null
    var resetCode: String? = null
    val clients = LinkedHashMap<String, Client>()
    val projects = LinkedHashMap<String, Project>()
    val proceedings = LinkedHashMap<String, Proceeding>()   // stored with clientId/projectId only
    val ownHearings = mutableListOf<Assignment>()            // made with POST api/assignments
    val readIds = mutableSetOf<String>()                     // hearings and judgments marked read
    val devices = mutableListOf<JsonObject>()
    val payments = mutableListOf<JsonObject>()
}

class StubBackend(private val cases: List<CourtCase>, private val log: (String) -> Unit) {
    private val accounts = mutableListOf<Account>()
    private val tokens = HashMap<String, Account>()

    // ---- accounts ----
    private fun find(email: String?) = accounts.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }
    private fun logIn(a: Account) = UUID.randomUUID().toString().let { tokens[it] = a; LoggedAccount(a.id, a.email, a.fullName, null, it) }
    private fun required(value: String?, name: String) = value?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "$name is required")

    fun register(f: AccountForm): LoggedAccount {
        val email = required(f.email, "Email")
        val password = required(f.password, "Password")
        if (find(email) != null) throw ApiError(409, "An account with this email already exists")
        return logIn(Account(newId(), email, f.userName, password).also { accounts += it })
    }

    fun login(f: AccountForm): LoggedAccount =
        logIn(find(f.email)?.takeIf { it.password != null && it.password == f.password } ?: throw ApiError(400, "Wrong email or password"))

    /** Plain stand-in for Google: the ID token is the Google identity, and an e-mail when it looks like one. */
    fun googleSignIn(f: AccountForm): LoggedAccount {
        val token = required(f.googleIdToken, "Google ID token")
        // The token is taken as it comes, with no check. A Google ID token is a signed JWT that
        // has to be verified, and its e-mail is read from its claims.
        val email = if ("@" in token) token else "$token@google.example"
        val account = accounts.firstOrNull { it.googleId == token } ?: find(email)
            ?: Account(newId(), email, email.substringBefore('@'), null).also { accounts += it }
        account.googleId = token
        return logIn(account)
    }

    fun forgetPassword(f: AccountForm): AccountForm {
        val account = find(required(f.email, "Email")) ?: throw ApiError(404, "No account with this email")
        val code = Random.nextInt(100000, 1000000).toString()
        account.resetCode = code
        log("mail to ${account.email}: password reset code $code")
        return AccountForm(email = account.email)
    }

    fun resetPassword(f: AccountForm): LoggedAccount {
        val account = find(f.email)?.takeIf { it.resetCode != null && it.resetCode == f.code?.trim() }
            ?: throw ApiError(400, "Wrong or expired reset code")
        account.password = required(f.newPassword, "New password")
        account.resetCode = null
        return logIn(account)
    }

    /** The account of an "Authorization: Bearer <token>" header, or 401. */
    fun authenticate(authorization: String?): Account =
        authorization?.removePrefix("Bearer ")?.trim()?.let { tokens[it] } ?: throw ApiError(401, "Unauthorized")

    fun registerDevice(a: Account, device: JsonObject) { a.devices += device; log("device registered for ${a.email}: $device") }
    fun registerPayments(a: Account, payments: List<JsonObject>) { a.payments += payments; log("${payments.size} payment(s) registered for ${a.email}") }

    // ---- clients and projects ----
    fun clients(a: Account) = a.clients.values.toList()
    fun client(a: Account, id: String) = a.clients[id] ?: throw ApiError(404, "Client not found")
    fun createClient(a: Account, c: Client) {
        val id = c.id?.takeIf { it.isNotBlank() && it !in a.clients } ?: newId()
        a.clients[id] = c.copy(id = id, name = required(c.name, "Client name"), colorHex = c.colorHex.orColor(a.clients.size))
    }
    fun updateClient(a: Account, id: String, c: Client): Client {
        val old = client(a, id)
        return c.copy(id = id, name = c.name?.takeIf { it.isNotBlank() } ?: old.name, colorHex = c.colorHex.orColor(0, old.colorHex))
            .also { a.clients[id] = it }
    }
    fun removeClient(a: Account, id: String) {
        a.clients.remove(id) ?: throw ApiError(404, "Client not found")
        a.proceedings.replaceAll { _, p -> if (p.clientId == id) p.copy(clientId = null) else p }
    }
    fun clientProceedings(a: Account, id: String) = client(a, id).let { proceedings(a).filter { it.clientId == id } }

    fun projects(a: Account) = a.projects.keys.map { project(a, it) }
    fun project(a: Account, id: String) = (a.projects[id] ?: throw ApiError(404, "Project not found"))
        .copy(proceedings = proceedings(a).filter { it.projectId == id })
    fun createProject(a: Account, p: Project): Project {
        val id = p.id?.takeIf { it.isNotBlank() && it !in a.projects } ?: newId()
        a.projects[id] = Project(id, required(p.name, "Project name"), p.info, p.colorHex.orColor(a.projects.size))
        return project(a, id)
    }
    fun updateProject(a: Account, id: String, p: Project): Project {
        val old = project(a, id)
        a.projects[id] = Project(id, p.name?.takeIf { it.isNotBlank() } ?: old.name, p.info, p.colorHex.orColor(0, old.colorHex))
        return project(a, id)
    }
    fun removeProject(a: Account, id: String) {
        a.projects.remove(id) ?: throw ApiError(404, "Project not found")
        a.proceedings.replaceAll { _, p -> if (p.projectId == id) p.copy(projectId = null) else p }
    }

    // ---- proceedings ----
    private fun caseOf(number: String?) = cases.firstOrNull { it.caseNumber == number }
    private fun stored(a: Account, id: String) = a.proceedings[id] ?: throw ApiError(404, "Proceeding not found")
    private fun proceedingOf(a: Account, number: String?) = a.proceedings.values.firstOrNull { it.courtCaseNumber == number }

    /** A stored proceeding as the app sees it: with its client, project, latest court movement and new judgments. */
    private fun view(a: Account, p: Proceeding) = p.copy(
        client = p.clientId?.let { a.clients[it] }, project = p.projectId?.let { a.projects[it] },
        judgmentNewCount = caseOf(p.courtCaseNumber)?.judgments?.count { it.id !in a.readIds } ?: 0,
        fair = caseOf(p.courtCaseNumber)?.let { fairs(it).lastOrNull() })

    fun proceedings(a: Account) = a.proceedings.values.map { view(a, it) }
    fun proceeding(a: Account, id: String) = view(a, stored(a, id))
    /** With the case's coming hearings, earliest first (the app shows the first as the next one), and its judgments. */
    fun proceedingDetails(a: Account, id: String) = proceeding(a, id).let {
        ProceedingDetails(it.id!!, it.info, it.courtCaseNumber!!, it.client, it.project,
            assignments(a).filter { h -> h.courtCaseNumber == it.courtCaseNumber && !h.date!!.before(Date()) },
            judgments(a).filter { j -> j.courtCaseNumber == it.courtCaseNumber })
    }

    private fun save(a: Account, id: String, p: Proceeding): Proceeding {
        val number = required(p.courtCaseNumber, "Court case number")
        if (a.proceedings.values.any { it.id != id && it.courtCaseNumber == number })
            throw ApiError(409, "A proceeding with court case number $number already exists")
        val clientId = (p.clientId ?: p.client?.id)?.takeIf { it.isNotBlank() }?.also { client(a, it) }
        val projectId = (p.projectId ?: p.project?.id)?.takeIf { it.isNotBlank() }?.also { project(a, it) }
        a.proceedings[id] = Proceeding(id, number, p.info, clientId = clientId, projectId = projectId)
        return proceeding(a, id)
    }
    fun createProceeding(a: Account, p: Proceeding) = save(a, p.id?.takeIf { it.isNotBlank() && it !in a.proceedings } ?: newId(), p)
    fun updateProceeding(a: Account, id: String, p: Proceeding) = save(a, id, p.copy(courtCaseNumber = p.courtCaseNumber ?: stored(a, id).courtCaseNumber))
    fun removeProceeding(a: Account, id: String) { a.proceedings.remove(id) ?: throw ApiError(404, "Proceeding not found") }

    fun proceedingFairs(a: Account, id: String) = caseOf(stored(a, id).courtCaseNumber)?.let { fairs(it) } ?: emptyList()
    fun markProceedingJudgmentsRead(a: Account, id: String) { a.readIds += caseOf(stored(a, id).courtCaseNumber)?.judgments.orEmpty().map { it.id } }

    /** Court cases whose participants contain the text, as proceedings; ones the account does not follow have the case's id. */
    fun searchProceedings(a: Account, s: ProceedingsSearch, index: Int, size: Int) = page(cases
        .filter { it.participants.contains(s.participantsContains?.trim().orEmpty(), ignoreCase = true) }
        .map { c -> proceedingOf(a, c.caseNumber)?.let { view(a, it) } ?: Proceeding(c.id, c.caseNumber, c.description, fair = fairs(c).lastOrNull()) },
        index, size)

    private fun fairs(c: CourtCase) = c.fairs.sortedBy { it.stageDate }.map {
        Fair(c.courtName, c.caseNumber, c.caseProc, c.registrationDate, c.judge, c.judges, c.participants,
            it.stageDate, it.stageName, it.causeResult, it.causeDep, c.type, c.description)
    }

    // ---- hearings (assignments) ----
    private fun hearing(a: Account, c: CourtCase, h: Hearing) = link(a, Assignment(h.id, h.date, c.judges.split(", "),
        c.caseNumber, c.courtName, h.courtRoom, c.parties, h.caseDescription, h.id in a.readIds))
    private fun link(a: Account, h: Assignment) = proceedingOf(a, h.courtCaseNumber)?.let { view(a, it) }
        .let { p -> h.copy(isRead = h.id in a.readIds, client = p?.client, project = p?.project, proceeding = p) }
    private fun allHearings(a: Account) = cases.flatMap { c -> c.hearings.map { hearing(a, c, it) } }

    /** Court hearings of the account's proceedings and the hearings it added itself, by date. */
    fun assignments(a: Account) = (allHearings(a).filter { it.proceeding != null } + a.ownHearings.map { link(a, it) })
        .sortedBy { it.date }
    fun assignment(a: Account, id: String) = (allHearings(a) + a.ownHearings.map { link(a, it) }).firstOrNull { it.id == id }
        ?: throw ApiError(404, "Hearing not found")
    fun createAssignment(a: Account, h: Assignment): Assignment {
        val c = caseOf(h.courtCaseNumber)
        val own = Assignment("a-" + newId(), h.date ?: throw ApiError(400, "Date is required"),
            h.judges?.takeIf { it.isNotEmpty() } ?: c?.judges?.split(", ").orEmpty(), h.courtCaseNumber.orEmpty(),
            h.courtName?.takeIf { it.isNotBlank() } ?: c?.courtName, h.courtRoom,
            h.caseInvolved?.takeIf { it.isNotEmpty() } ?: c?.parties.orEmpty(), h.caseDescription)
        a.ownHearings += own
        a.readIds += own.id!!   // the account wrote it, so it is not news
        return link(a, own)
    }
    fun unreadAssignments(a: Account) = assignments(a).count { !it.isRead }
    fun markAssignmentRead(a: Account, id: String) { a.readIds += assignment(a, id).id!! }
    fun proceedingAssignments(a: Account, id: String) = stored(a, id).let { p -> assignments(a).filter { it.courtCaseNumber == p.courtCaseNumber } }

    /** The court schedule searched by party name, whether or not the account follows the case. */
    fun searchAssignments(a: Account, party: String, index: Int) =
        page(allHearings(a).filter { h -> h.caseInvolved!!.any { it.contains(party.trim(), ignoreCase = true) } }.sortedBy { it.date }, index, PAGE_SIZE)

    // ---- judgments ----
    private fun allJudgments(a: Account) = cases.flatMap { c ->
        val p = proceedingOf(a, c.caseNumber)?.let { view(a, it) } ?: return@flatMap emptyList()
        c.judgments.map { j -> c to Judgment(j.id, j.judgmentNumber, c.caseNumber, c.courtName, j.judgmentForm, c.justiceKind,
            c.causeCategory, c.judge, j.docUrl.orEmpty(), j.adjDate, j.receiptDate, j.publicDate, j.id in a.readIds, p.client, p.project) }
    }
    /** Judgments of the account's proceedings, newest first. */
    fun judgments(a: Account) = allJudgments(a).map { it.second }.sortedByDescending { it.adjDate }
    fun judgmentsPage(a: Account, index: Int) = page(judgments(a), index, PAGE_SIZE)
    fun judgment(a: Account, id: String) = judgments(a).firstOrNull { it.id == id } ?: throw ApiError(404, "Judgment not found")
    fun judgmentDetails(a: Account, id: String) = judgment(a, id).let { j ->
        JudgmentDetails(j.id, cases.flatMap { it.judgments }.first { it.id == id }.html, j.courtCaseNumber)
    }
    fun unreadJudgments(a: Account) = judgments(a).count { !it.isRead }
    fun markJudgmentRead(a: Account, id: String) { a.readIds += judgment(a, id).id }
    fun proceedingJudgments(a: Account, id: String) = stored(a, id).let { p -> judgments(a).filter { it.courtCaseNumber == p.courtCaseNumber } }

    /** "Sends" the judgment's document to the account's e-mail by writing that to the log. */
    fun sendJudgmentDocument(a: Account, id: String): JudgmentDetails {
        val j = judgment(a, id)
        if (j.docUrl.isEmpty()) throw ApiError(404, "The judgment document is not published yet")
        log("mail to ${a.email}: judgment ${j.judgmentNumber} in case ${j.courtCaseNumber}, document ${j.docUrl}")
        return judgmentDetails(a, id)
    }

    companion object {
        const val PAGE_SIZE = 10   // for the paged routes that take no page size
        private val COLORS = listOf("#3F51B5", "#009688", "#FF9800", "#9C27B0", "#E91E63", "#607D8B")

        private fun newId() = UUID.randomUUID().toString()
        private fun String?.orColor(n: Int, old: String? = null) = this?.takeIf { it.isNotBlank() } ?: old ?: COLORS[n % COLORS.size]

        fun <T> page(items: List<T>, index: Int, size: Int): Page<T> {
            if (index < 0 || size <= 0) throw ApiError(400, "Bad page index or size")
            return Page(index, size, (items.size + size - 1) / size, items.size, items.drop(index * size).take(size))
        }

        /** Reads courtcontrol/stub/court-data.json from the classpath. */
        fun loadCourtData(gson: Gson): List<CourtCase> {
            val stream = StubBackend::class.java.getResourceAsStream("court-data.json")
                ?: error("courtcontrol/stub/court-data.json is not on the classpath (stubs/backend/resources)")
            return stream.use { gson.fromJson(InputStreamReader(it, Charsets.UTF_8), CourtData::class.java).cases }
        }
    }
}
