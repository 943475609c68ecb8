// Stand-in for the CourtControl backend, written from the app's API interface
// (src/main/java/com/bradania/courtcontrol/api/CourtControlApi.kt): an in-process HTTP server on the
// JDK's com.sun.net.httpserver that serves every route of that interface, path for path (capitals
// included), with JSON in the app's date format. The data and logic are in StubBackend.kt.
//
//   val server = StubServer.start()   // 127.0.0.1, a free port
//   server.url                        // "http://127.0.0.1:PORT/", the base URL for Retrofit
//   server.log                        // what the server "sent", e.g. "mail to a@b.example: password reset code 123456"
//   server.stop()
package courtcontrol.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

/** Same date format as the app's RetrofitProvider. */
const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"

class StubServer private constructor(private val http: HttpServer) {
    private val lines = Collections.synchronizedList(mutableListOf<String>())
    private val gson: Gson = GsonBuilder().setDateFormat(DATE_FORMAT).create()
    private val backend = StubBackend(StubBackend.loadCourtData(gson)) { line -> lines += line; println("[stub backend] $line") }
    private val routes = mutableListOf<Route>()

    /** Base URL with its trailing slash, e.g. "http://127.0.0.1:54321/". */
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    /** Lines the server wrote so far (mails it "sent": reset codes, judgment documents; registrations). */
    val log: List<String> get() = synchronized(lines) { lines.toList() }

    fun stop() = http.stop(0)

    private class Route(val method: String, val path: List<String>, val handle: (Call) -> Any?)

    private inner class Call(val exchange: HttpExchange, val params: Map<String, String>) {
        val account by lazy { backend.authenticate(exchange.requestHeaders.getFirst("Authorization")) }
        fun path(name: String) = params.getValue(name)
        fun <T> body(type: Class<T>): T {
            val json = exchange.requestBody.reader(Charsets.UTF_8).readText()
            val body: T? = try { gson.fromJson(json, type) } catch (e: JsonParseException) { throw ApiError(400, "Malformed JSON: ${e.message}") }
            return body ?: throw ApiError(400, "Request body is missing")
        }
        fun query(name: String): String = exchange.requestURI.rawQuery.orEmpty().split('&')
            .map { it.split('=', limit = 2) }.firstOrNull { decode(it[0]) == name }?.let { decode(it.getOrElse(1) { "" }) }
            ?: throw ApiError(400, "Query parameter $name is missing")
        fun int(name: String) = query(name).toIntOrNull() ?: throw ApiError(400, "Query parameter $name is not a number")
    }

    private fun open(method: String, path: String, handle: (Call) -> Any?) {
        routes += Route(method, path.removePrefix("/").split('/'), handle)
    }
    private fun auth(method: String, path: String, handle: (Call, Account) -> Any?) {
        // The token is checked before the handler reads anything, so a bad token always gives 401.
        routes += Route(method, path.removePrefix("/").split('/')) { handle(it, it.account) }
    }

    init {
        val b = backend
        open("POST", "api/account/register") { b.register(it.body(AccountForm::class.java)) }
        open("POST", "api/account/login") { b.login(it.body(AccountForm::class.java)) }
        open("POST", "api/account/google-signin") { b.googleSignIn(it.body(AccountForm::class.java)) }
        open("POST", "/api/Account/forget-password") { b.forgetPassword(it.body(AccountForm::class.java)) }
        open("POST", "/api/Account/reset-password") { b.resetPassword(it.body(AccountForm::class.java)) }
        auth("POST", "api/account/register-device") { c, a -> b.registerDevice(a, c.body(JsonObject::class.java)) }
        auth("POST", "api/account/register-payments") { c, a ->
            b.registerPayments(a, c.body(Array<JsonObject>::class.java).toList())
        }

        auth("GET", "api/assignments") { _, a -> b.assignments(a) }
        auth("POST", "api/assignments") { c, a -> b.createAssignment(a, c.body(Assignment::class.java)) }
        auth("GET", "/api/search/assignments") { c, a -> b.searchAssignments(a, c.query("caseInvolved"), c.int("pageIndex")) }
        auth("GET", "api/assignments/unread-count") { _, a -> b.unreadAssignments(a) }
        auth("GET", "api/assignments/{id}/details") { c, a -> b.assignment(a, c.path("id")) }
        auth("PUT", "api/assignments/{id}/actions/mark-as-read") { c, a -> b.markAssignmentRead(a, c.path("id")) }

        auth("GET", "/api/proceedings/count") { _, a -> a.proceedings.size }
        auth("GET", "api/proceedings") { _, a -> b.proceedings(a) }
        auth("POST", "api/proceedings") { c, a -> b.createProceeding(a, c.body(Proceeding::class.java)) }
        auth("POST", "api/proceedings/search") { c, a ->
            b.searchProceedings(a, c.body(ProceedingsSearch::class.java), c.int("pageIndex"), c.int("pageSize"))
        }
        auth("GET", "api/proceedings/page") { c, a -> StubBackend.page(b.proceedings(a), c.int("pageIndex"), c.int("pageSize")) }
        auth("GET", "api/proceedings/{id}") { c, a -> b.proceeding(a, c.path("id")) }
        auth("PUT", "api/proceedings/{id}") { c, a -> b.updateProceeding(a, c.path("id"), c.body(Proceeding::class.java)) }
        auth("DELETE", "api/proceedings/{id}") { c, a -> b.removeProceeding(a, c.path("id")) }
        auth("GET", "api/proceedings/{id}/details") { c, a -> b.proceedingDetails(a, c.path("id")) }
        auth("GET", "api/proceedings/{id}/assignments") { c, a -> b.proceedingAssignments(a, c.path("id")) }
        auth("GET", "api/proceedings/{id}/fairs") { c, a -> b.proceedingFairs(a, c.path("id")) }
        auth("GET", "api/proceedings/{id}/judgments") { c, a -> b.proceedingJudgments(a, c.path("id")) }
        auth("PUT", "api/proceedings/{id}/judgments/actions/mark-as-read") { c, a -> b.markProceedingJudgmentsRead(a, c.path("id")) }

        auth("GET", "api/judgments") { _, a -> b.judgments(a) }
        auth("GET", "api/judgments/page") { c, a -> b.judgmentsPage(a, c.int("pageIndex")) }
        auth("GET", "api/judgments/unread-count") { _, a -> b.unreadJudgments(a) }
        auth("GET", "api/judgments/{id}") { c, a -> b.judgment(a, c.path("id")) }
        auth("GET", "/api/judgments/{id}/details") { c, a -> b.judgmentDetails(a, c.path("id")) }
        auth("PUT", "api/judgments/{id}/actions/mark-as-read") { c, a -> b.markJudgmentRead(a, c.path("id")) }
        auth("GET", "/api/Judgments/{judgmentId}.pdf") { c, a -> b.sendJudgmentDocument(a, c.path("judgmentId")) }

        auth("GET", "api/clients") { _, a -> b.clients(a) }
        auth("POST", "api/clients") { c, a -> b.createClient(a, c.body(Client::class.java)) }
        auth("GET", "api/clients/{id}") { c, a -> b.client(a, c.path("id")) }
        auth("PUT", "api/clients/{id}") { c, a -> b.updateClient(a, c.path("id"), c.body(Client::class.java)) }
        auth("DELETE", "api/clients/{id}") { c, a -> b.removeClient(a, c.path("id")) }
        auth("GET", "api/clients/{id}/proceedings") { c, a -> b.clientProceedings(a, c.path("id")) }

        auth("GET", "/api/projects") { _, a -> b.projects(a) }
        auth("POST", "api/projects") { c, a -> b.createProject(a, c.body(Project::class.java)) }
        auth("GET", "/api/Projects/{id}/details") { c, a -> b.project(a, c.path("id")) }
        auth("PUT", "api/projects/{projectId}") { c, a -> b.updateProject(a, c.path("projectId"), c.body(Project::class.java)) }
        auth("DELETE", "/api/projects/{projectId}") { c, a -> b.removeProject(a, c.path("projectId")) }

        http.createContext("/") { exchange -> try { serve(exchange) } finally { exchange.close() } }
    }

    /** Matches one path segment against "{name}" or "{name}suffix" (e.g. "{judgmentId}.pdf") or a literal. */
    private fun match(route: Route, segments: List<String>): Map<String, String>? {
        if (route.path.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((pattern, segment) in route.path.zip(segments)) {
            if (!pattern.startsWith("{")) { if (pattern != segment) return null; continue }
            val suffix = pattern.substringAfter('}')
            if (!segment.endsWith(suffix) || segment.length == suffix.length) return null
            params[pattern.substring(1, pattern.indexOf('}'))] = segment.removeSuffix(suffix)
        }
        return params
    }

    private fun serve(exchange: HttpExchange) {
        val segments = exchange.requestURI.rawPath.removePrefix("/").split('/').map(::decode)
        val (status, body) = try {
            // Literal routes are registered before "{id}" ones on the same prefix, so the first match wins.
            val (route, params) = routes.asSequence().filter { it.method == exchange.requestMethod }
                .mapNotNull { r -> match(r, segments)?.let { r to it } }.firstOrNull()
                ?: throw ApiError(404, "No route for ${exchange.requestMethod} ${exchange.requestURI.rawPath}")
            when (val result = route.handle(Call(exchange, params))) {
                null, Unit -> 204 to null
                else -> 200 to gson.toJson(result)
            }
        } catch (e: ApiError) {
            e.code to e.message
        } catch (e: Exception) {
            500 to "Stub backend error: $e"
        }
        val bytes = body?.toByteArray(Charsets.UTF_8)
        val type = if (status == 200) "application/json" else "text/plain"
        exchange.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes == null || bytes.isEmpty()) -1 else bytes.size.toLong())
        bytes?.let { exchange.responseBody.write(it) }
    }

    companion object {
        private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

        /** Starts the stub on 127.0.0.1 at the given port; 0 picks a free one. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return StubServer(http).also { http.start(); println("[stub backend] listening on ${it.url}") }
        }
    }
}

/** Runs the stub on its own: an optional port argument, 8080 if none. */
fun main(args: Array<String>) {
    StubServer.start(args.firstOrNull()?.toInt() ?: 8080)
}
