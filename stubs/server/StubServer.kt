// Stand-in for the app's server: an HTTP server on loopback with the GraphQL endpoint, the REST calls (accounts, media, logs),
// the photo-import page flow and the firmware downloads it hands out, plus the calls tests use to set it up.
package stubs.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class StubServer(private val port: Int = 0) {
    companion object {
        private val running = HashMap<Int, StubServer>()

        /** The one server of this JVM on the port, started on first use (test sandboxes share it). */
        fun on(port: Int): StubServer = synchronized(running) { running.getOrPut(port) { StubServer(port).start() } }
    }

    var store = Store(resource("seed.json"))
        private set
    private var api = Api(store, resource("schema.graphqls"))

    /** Back to the seed, as a server newly started. */
    fun reset() = synchronized(this) {
        store = Store(resource("seed.json"))
        api = Api(store, resource("schema.graphqls"))
    }
    private val gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val url: String get() = "http://${server!!.address.address.hostAddress}:${server!!.address.port}"

    fun start(): StubServer {
        executor = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            executor = this@StubServer.executor
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    fun addCollar(serial: String, firmwareRevision: String = "2.0.0", series: Int = 2) = synchronized(store) {
        store.devices.getOrPut(serial) { Device(store.id("device"), serial, mutableMapOf("serialNumber" to serial, "firmwareRevision" to firmwareRevision, "series" to series)) }.id
    }

    fun addBase(serial: String) = synchronized(store) { store.bases.getOrPut(serial) { Base(store.id("base"), serial) }.id }

    fun setSubscriptionPaid(email: String, paid: Boolean = true, sku: String? = null) = synchronized(store) {
        val u = store.user(email) ?: error("No account $email")
        store.householdsOf(u).forEach { h ->
            h.paid = paid
            val plan = sku?.let { s -> store.plans.first { it.s("sku") == s } }
            if (plan != null) store.devices.values.filter { it.pet?.household == h && it.sub == null }.forEach { it.sub = Sub(store.id("subscription"), plan, store.now()) }
        }
    }

    fun setFlag(name: String, value: Boolean) = synchronized(store) { store.flags[name] = value }
    fun verificationCode(email: String) = synchronized(store) { store.user(email)?.pendingCode?.second }
    fun newSession(email: String) = synchronized(store) { startSession(store.user(email) ?: error("No account $email"))["sessionId"] as String }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = params(ex.requestURI.rawQuery)
        try {
            synchronized(store) {
                when {
                    path == "/graphql" -> session(ex)?.let { u -> json(ex, 200, graphql(ex, u)) } ?: json(ex, 401, mapOf("error" to "Unknown session"))
                    path == "/auth/checkemail" -> json(ex, 200, mapOf("exists" to (store.user(query["email"].orEmpty()) != null)))
                    path == "/auth/login" -> login(ex, params(body(ex).decodeToString()))
                    path == "/auth/signup" -> signup(ex, params(body(ex).decodeToString()))
                    path == "/auth/sendpasswordreset" -> {
                        store.user(params(body(ex).decodeToString())["email"].orEmpty())?.let { it.passwordResets++ }
                        json(ex, 200, mapOf("sent" to true))
                    }
                    path == "/auth/impersonate" -> {
                        val staff = session(ex)?.takeIf { it.staff } ?: return json(ex, 403, mapOf("error" to "Not allowed"))
                        val u = store.user(params(body(ex).decodeToString())["email"].orEmpty()) ?: return json(ex, 404, mapOf("error" to "No such account"))
                        println("[stub server] ${staff.email} impersonates ${u.email}")
                        json(ex, 200, startSession(u))
                    }
                    path == "/media/add" -> {
                        val u = session(ex) ?: return json(ex, 401, mapOf("error" to "Unknown session"))
                        val (type, bytes) = filePart(ex) ?: return json(ex, 400, mapOf("error" to "No file"))
                        val ph = store.photo(store.now()).also { it.user = u; it.uploader = u; it.bytes = bytes; it.type = type }
                        json(ex, 200, mapOf("result" to "success", "photoId" to ph.id, "media" to mapOf("id" to ph.id)))
                    }
                    path.startsWith("/media/color/") -> send(ex, 200, "image/png", png(path.substringAfterLast('/'), 400, 400))
                    path.startsWith("/media/") -> {
                        val ph = store.photos[path.substringAfterLast('/')] ?: return send(ex, 404, "text/plain", "Not found".toByteArray())
                        media(ex, ph, query["w"]?.toIntOrNull(), query["h"]?.toIntOrNull())
                    }
                    path == "/api/log/submit" -> {
                        val raw = body(ex)
                        val text = if (ex.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(ByteArrayInputStream(raw)).readBytes() else raw
                        store.logLines += text.decodeToString().lines().filter { it.isNotBlank() }
                        send(ex, 200, "text/plain", "OK".toByteArray())
                    }
                    path.startsWith("/auth/instagram") -> instagram(ex, path, query)
                    path.startsWith("/firmware/") -> send(ex, 200, "application/zip", firmware(path.substringAfterLast('/').removeSuffix(".zip"), query["module"].orEmpty()))
                    path.startsWith("/articles/") -> store.articles.find { it.s("slug") == path.substringAfterLast('/') }
                        ?.let { html(ex, it.s("title")!!, it.s("html")!!) } ?: send(ex, 404, "text/plain", "Not found".toByteArray())
                    path.startsWith("/help/") -> html(ex, "Help", "<p>${store.seed.m("help").s(path.substringAfterLast('/')) ?: "No help page here."}</p>")
                    else -> send(ex, 404, "text/plain", "Not found".toByteArray())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            json(ex, 500, mapOf("error" to e.toString()))
        }
    }

    private fun graphql(ex: HttpExchange, u: User): M {
        val zone = runCatching { ZoneId.of(gson.fromJson<M>(ex.requestHeaders.getFirst("X-Client"), Map::class.java).s("timezone")) }.getOrDefault(UTC)
        return api.execute(gson.fromJson<M>(body(ex).decodeToString(), Map::class.java), Ctx(u, ex.requestHeaders.getFirst("X-Acting-Pet-Id"), zone, url))
    }

    private fun session(ex: HttpExchange): User? {
        val id = ex.requestHeaders.getFirst("X-Session-Id")
            ?: ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }.find { it.startsWith("fi_session_id=") }?.substringAfter('=')
        return id?.let { store.sessions[it] }
    }

    private fun startSession(u: User): M {
        val id = UUID.randomUUID().toString()
        store.sessions[id] = u
        return mapOf("sessionId" to id, "userId" to u.id, "email" to u.email)
    }

    private fun login(ex: HttpExchange, form: Map<String, String>) {
        val u = store.user(form["email"].orEmpty())?.takeIf { it.password == form["password"] } ?: return json(ex, 401, mapOf("error" to "Wrong email or password"))
        json(ex, 200, startSession(u))
    }

    private fun signup(ex: HttpExchange, form: Map<String, String>) {
        val email = form["email"].orEmpty().trim()
        val password = form["password"].orEmpty()
        when {
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> return json(ex, 400, mapOf("error" to "Invalid email"))
            store.user(email) != null -> return json(ex, 409, mapOf("error" to "An account with this email exists"))
            password.length < 8 -> return json(ex, 400, mapOf("error" to "The password needs 8 characters or more"))
        }
        val u = User(store.id("user"), email, password, form["firstName"].orEmpty().trim(), form["lastName"]?.trim()?.ifEmpty { null })
        store.users += u
        store.households += Household(store.id("household")).also { it.roles[u] = "OWNER" }
        json(ex, 200, startSession(u))
    }

    private fun instagram(ex: HttpExchange, path: String, query: Map<String, String>) {
        val u = session(ex)
        val pet = query["petId"]?.let { id -> store.pets.find { it.id == id && u != null && u in it.household.roles } }
        when (path) {
            "/auth/instagram" -> if (pet == null) redirect(ex, "/auth/instagram/failure")
            else html(ex, "Link photos", "<p>Let the app import photos of ${pet.name} from ${store.seed.s("externalAccount")}?</p>" +
                "<p><a id=\"allow\" href=\"/auth/instagram/authorize?petId=${pet.id}\">Allow</a> <a id=\"deny\" href=\"/auth/instagram/failure\">Cancel</a></p>")
            "/auth/instagram/authorize" -> if (pet == null) redirect(ex, "/auth/instagram/failure") else {
                val token = UUID.randomUUID().toString()
                store.igTokens[token] = pet
                pet.instagram = store.seed.s("externalAccount")
                redirect(ex, "/auth/instagram/success?token=$token")
            }
            "/auth/instagram/success" -> html(ex, "Linked", "<p>Photos linked.</p>")
            else -> html(ex, "Not linked", "<p>Photos were not linked.</p>")
        }
    }

    private fun media(ex: HttpExchange, ph: Photo, w: Int?, h: Int?) {
        val bytes = ph.bytes ?: return send(ex, 200, "image/png", png(ph.color.drop(1), w ?: 800, h ?: 800))
        if (w == null || h == null) return send(ex, 200, ph.type, bytes)
        val img = ImageIO.read(ByteArrayInputStream(bytes)) ?: return send(ex, 200, ph.type, bytes)
        val scale = maxOf(w.toDouble() / img.width, h.toDouble() / img.height).coerceAtMost(1.0)
        val out = BufferedImage(maxOf(1, (img.width * scale).toInt()), maxOf(1, (img.height * scale).toInt()), BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply { drawImage(img, 0, 0, out.width, out.height, null); dispose() }
        send(ex, 200, "image/png", ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray())
    }

    private fun png(hex: String, w: Int, h: Int): ByteArray {
        val img = BufferedImage(w.coerceIn(1, 2000), h.coerceIn(1, 2000), BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(hex.toIntOrNull(16) ?: 0x808080); fillRect(0, 0, img.width, img.height); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun firmware(version: String, module: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            fun put(name: String, data: ByteArray) { zip.putNextEntry(ZipEntry(name)); zip.write(data); zip.closeEntry() }
            put("manifest.json", """{"manifest":{"application":{"bin_file":"application.bin","dat_file":"application.dat"}}}""".toByteArray())
            put("application.dat", "version=$version;module=$module".toByteArray())
            put("application.bin", "collar firmware $version".toByteArray())
        }
        return out.toByteArray()
    }

    private fun filePart(ex: HttpExchange): Pair<String, ByteArray>? {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
        val data = body(ex)
        val text = String(data, Charsets.ISO_8859_1)
        return text.split("--$boundary").map { it.split("\r\n\r\n", limit = 2) }.filter { it.size == 2 && it[0].contains("name=\"file\"") }.map { (head, rest) ->
            val bytes = rest.removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val type = Regex("Content-Type:\\s*(image/\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)
                ?: if (bytes.size > 1 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) "image/jpeg" else "image/png"
            type to bytes
        }.firstOrNull()
    }

    private fun body(ex: HttpExchange) = ex.requestBody.readBytes()
    private fun params(s: String?) = s.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun plain(v: Any?): Any? = when (v) {
        is Map<*, *> -> v.entries.associateTo(LinkedHashMap()) { it.key to plain(it.value) }
        is Collection<*> -> v.mapTo(ArrayList()) { plain(it) }
        else -> v
    }

    private fun json(ex: HttpExchange, status: Int, value: Any) = send(ex, status, "application/json; charset=utf-8", gson.toJson(plain(value)).toByteArray())
    private fun html(ex: HttpExchange, title: String, body: String) =
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>$title</title></head><body><h1>$title</h1>$body</body></html>".toByteArray())
    private fun redirect(ex: HttpExchange, to: String) { ex.responseHeaders.add("Location", to); ex.sendResponseHeaders(302, -1) }
    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        ex.responseBody.write(bytes)
    }

    private fun resource(name: String) = StubServer::class.java.getResource("/$name")?.readText() ?: File("stubs/server/$name").readText()
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 0).start()
    println("Stub server listening at ${server.url}")
}
