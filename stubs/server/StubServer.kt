// Stand-in for the app's server: an HTTP server on loopback with the GraphQL endpoint, the REST calls (accounts, media,
// logs), the photo-import page flow and the firmware downloads it hands out, plus the calls tests use to set it up.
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
        fun onPort(port: Int): StubServer = synchronized(running) {
            running.getOrPut(port) { StubServer(port).start() }
        }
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
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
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
        store.devices.getOrPut(serial) {
            val info = mutableMapOf<String, Any?>(
                "serialNumber" to serial,
                "firmwareRevision" to firmwareRevision,
                "series" to series
            )
            Device(store.newId("device"), serial, info)
        }.id
    }

    fun addBase(serial: String) = synchronized(store) {
        store.bases.getOrPut(serial) { Base(store.newId("base"), serial) }.id
    }

    fun setSubscriptionPaid(email: String, paid: Boolean = true, sku: String? = null) = synchronized(store) {
        val user = store.user(email) ?: error("No account $email")
        store.householdsOf(user).forEach { household ->
            household.paid = paid
            val plan = sku?.let { planSku -> store.plans.first { it.string("sku") == planSku } }
            if (plan != null) {
                store.devices.values
                    .filter { it.pet?.household == household && it.sub == null }
                    .forEach { it.sub = Sub(store.newId("subscription"), plan, store.now()) }
            }
        }
    }

    fun setFlag(name: String, value: Boolean) = synchronized(store) { store.flags[name] = value }
    fun verificationCode(email: String) = synchronized(store) { store.user(email)?.pendingCode?.second }

    fun newSession(email: String) = synchronized(store) {
        startSession(store.user(email) ?: error("No account $email"))["sessionId"] as String
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        try {
            synchronized(store) {
                when {
                    path == "/graphql" -> session(exchange)
                        ?.let { user -> json(exchange, 200, graphql(exchange, user)) }
                        ?: json(exchange, 401, mapOf("error" to "Unknown session"))
                    path == "/auth/checkemail" -> {
                        val exists = store.user(query["email"].orEmpty()) != null
                        json(exchange, 200, mapOf("exists" to exists))
                    }
                    path == "/auth/login" -> login(exchange, params(body(exchange).decodeToString()))
                    path == "/auth/signup" -> signup(exchange, params(body(exchange).decodeToString()))
                    path == "/auth/sendpasswordreset" -> {
                        val form = params(body(exchange).decodeToString())
                        store.user(form["email"].orEmpty())?.let { it.passwordResets++ }
                        json(exchange, 200, mapOf("sent" to true))
                    }
                    path == "/auth/impersonate" -> {
                        val staff = session(exchange)?.takeIf { it.staff }
                            ?: return json(exchange, 403, mapOf("error" to "Not allowed"))
                        val form = params(body(exchange).decodeToString())
                        val user = store.user(form["email"].orEmpty())
                            ?: return json(exchange, 404, mapOf("error" to "No such account"))
                        println("[stub server] ${staff.email} impersonates ${user.email}")
                        json(exchange, 200, startSession(user))
                    }
                    path == "/media/add" -> {
                        val user = session(exchange) ?: return json(exchange, 401, mapOf("error" to "Unknown session"))
                        val (type, bytes) = filePart(exchange)
                            ?: return json(exchange, 400, mapOf("error" to "No file"))
                        val photo = store.photo(store.now()).also {
                            it.user = user
                            it.uploader = user
                            it.bytes = bytes
                            it.type = type
                        }
                        json(
                            exchange,
                            200,
                            mapOf("result" to "success", "photoId" to photo.id, "media" to mapOf("id" to photo.id))
                        )
                    }
                    path.startsWith("/media/color/") -> {
                        send(exchange, 200, "image/png", png(path.substringAfterLast('/'), 400, 400))
                    }
                    path.startsWith("/media/") -> {
                        val photo = store.photos[path.substringAfterLast('/')]
                            ?: return send(exchange, 404, "text/plain", "Not found".toByteArray())
                        media(exchange, photo, query["w"]?.toIntOrNull(), query["h"]?.toIntOrNull())
                    }
                    path == "/api/log/submit" -> {
                        val raw = body(exchange)
                        val gzipped = exchange.requestHeaders.getFirst("Content-Encoding") == "gzip"
                        val text = if (gzipped) GZIPInputStream(ByteArrayInputStream(raw)).readBytes() else raw
                        store.logLines += text.decodeToString().lines().filter { it.isNotBlank() }
                        send(exchange, 200, "text/plain", "OK".toByteArray())
                    }
                    path.startsWith("/auth/instagram") -> instagram(exchange, path, query)
                    path.startsWith("/firmware/") -> {
                        val zip = firmware(path.substringAfterLast('/').removeSuffix(".zip"), query["module"].orEmpty())
                        send(exchange, 200, "application/zip", zip)
                    }
                    path.startsWith("/articles/") -> store.articles
                        .find { it.string("slug") == path.substringAfterLast('/') }
                        ?.let { html(exchange, it.string("title")!!, it.string("html")!!) }
                        ?: send(exchange, 404, "text/plain", "Not found".toByteArray())
                    path.startsWith("/help/") -> {
                        val help = store.seed.map("help").string(path.substringAfterLast('/')) ?: "No help page here."
                        html(exchange, "Help", "<p>$help</p>")
                    }
                    else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            json(exchange, 500, mapOf("error" to exception.toString()))
        }
    }

    private fun graphql(exchange: HttpExchange, user: User): JsonMap {
        val zone = runCatching {
            val client = gson.fromJson<JsonMap>(exchange.requestHeaders.getFirst("X-Client"), Map::class.java)
            ZoneId.of(client.string("timezone"))
        }.getOrDefault(UTC)
        val request = gson.fromJson<JsonMap>(body(exchange).decodeToString(), Map::class.java)
        return api.execute(request, Ctx(user, exchange.requestHeaders.getFirst("X-Acting-Pet-Id"), zone, url))
    }

    private fun session(exchange: HttpExchange): User? {
        val id = exchange.requestHeaders.getFirst("X-Session-Id")
            ?: exchange.requestHeaders["Cookie"].orEmpty()
                .flatMap { it.split(';') }
                .map { it.trim() }
                .find { it.startsWith("fi_session_id=") }
                ?.substringAfter('=')
        return id?.let { store.sessions[it] }
    }

    private fun startSession(user: User): JsonMap {
        val id = UUID.randomUUID().toString()
        store.sessions[id] = user
        return mapOf("sessionId" to id, "userId" to user.id, "email" to user.email)
    }

    private fun login(exchange: HttpExchange, form: Map<String, String>) {
        val user = store.user(form["email"].orEmpty())?.takeIf { it.password == form["password"] }
            ?: return json(exchange, 401, mapOf("error" to "Wrong email or password"))
        json(exchange, 200, startSession(user))
    }

    private fun signup(exchange: HttpExchange, form: Map<String, String>) {
        val email = form["email"].orEmpty().trim()
        val password = form["password"].orEmpty()
        val refusal = when {
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> 400 to "Invalid email"
            store.user(email) != null -> 409 to "An account with this email exists"
            password.length < 8 -> 400 to "The password needs 8 characters or more"
            else -> null
        }
        if (refusal != null) return json(exchange, refusal.first, mapOf("error" to refusal.second))
        val firstName = form["firstName"].orEmpty().trim()
        val lastName = form["lastName"]?.trim()?.ifEmpty { null }
        val user = User(store.newId("user"), email, password, firstName, lastName)
        store.users += user
        store.households += Household(store.newId("household")).also { it.roles[user] = "OWNER" }
        json(exchange, 200, startSession(user))
    }

    private fun instagram(exchange: HttpExchange, path: String, query: Map<String, String>) {
        val user = session(exchange)
        val pet = query["petId"]?.let { id ->
            store.pets.find { it.id == id && user != null && user in it.household.roles }
        }
        when (path) {
            "/auth/instagram" -> if (pet == null) {
                redirect(exchange, "/auth/instagram/failure")
            } else {
                html(
                    exchange,
                    "Link photos",
                    "<p>Let the app import photos of ${pet.name} from ${store.seed.string("externalAccount")}?</p>" +
                        "<p><a id=\"allow\" href=\"/auth/instagram/authorize?petId=${pet.id}\">Allow</a> " +
                        "<a id=\"deny\" href=\"/auth/instagram/failure\">Cancel</a></p>"
                )
            }
            "/auth/instagram/authorize" -> if (pet == null) {
                redirect(exchange, "/auth/instagram/failure")
            } else {
                val token = UUID.randomUUID().toString()
                store.igTokens[token] = pet
                pet.instagram = store.seed.string("externalAccount")
                redirect(exchange, "/auth/instagram/success?token=$token")
            }
            "/auth/instagram/success" -> html(exchange, "Linked", "<p>Photos linked.</p>")
            else -> html(exchange, "Not linked", "<p>Photos were not linked.</p>")
        }
    }

    private fun media(exchange: HttpExchange, photo: Photo, width: Int?, height: Int?) {
        val bytes = photo.bytes
            ?: return send(exchange, 200, "image/png", png(photo.color.drop(1), width ?: 800, height ?: 800))
        if (width == null || height == null) return send(exchange, 200, photo.type, bytes)
        val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: return send(exchange, 200, photo.type, bytes)
        val scale = maxOf(width.toDouble() / image.width, height.toDouble() / image.height).coerceAtMost(1.0)
        val resized = BufferedImage(
            maxOf(1, (image.width * scale).toInt()),
            maxOf(1, (image.height * scale).toInt()),
            BufferedImage.TYPE_INT_RGB
        )
        resized.createGraphics().apply {
            drawImage(image, 0, 0, resized.width, resized.height, null)
            dispose()
        }
        val resizedPng = ByteArrayOutputStream().also { ImageIO.write(resized, "png", it) }.toByteArray()
        send(exchange, 200, "image/png", resizedPng)
    }

    private fun png(hex: String, width: Int, height: Int): ByteArray {
        val image = BufferedImage(width.coerceIn(1, 2000), height.coerceIn(1, 2000), BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(hex.toIntOrNull(16) ?: 0x808080)
            fillRect(0, 0, image.width, image.height)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun firmware(version: String, module: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            fun put(name: String, data: ByteArray) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(data)
                zip.closeEntry()
            }
            val manifest = """{"manifest":{"application":{"bin_file":"application.bin","dat_file":"application.dat"}}}"""
            put("manifest.json", manifest.toByteArray())
            put("application.dat", "version=$version;module=$module".toByteArray())
            put("application.bin", "collar firmware $version".toByteArray())
        }
        return out.toByteArray()
    }

    private fun filePart(exchange: HttpExchange): Pair<String, ByteArray>? {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")
            ?.substringAfter("boundary=", "")
            ?.trim('"')
            ?.takeIf { it.isNotEmpty() }
            ?: return null
        val data = body(exchange)
        val text = String(data, Charsets.ISO_8859_1)
        return text.split("--$boundary")
            .map { it.split("\r\n\r\n", limit = 2) }
            .filter { it.size == 2 && it[0].contains("name=\"file\"") }
            .map { (head, rest) ->
                val bytes = rest.removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val jpeg = bytes.size > 1 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
                val declared = Regex("Content-Type:\\s*(image/\\S+)", RegexOption.IGNORE_CASE).find(head)
                val type = declared?.groupValues?.get(1)
                    ?: if (jpeg) "image/jpeg" else "image/png"
                type to bytes
            }
            .firstOrNull()
    }

    private fun body(exchange: HttpExchange) = exchange.requestBody.readBytes()

    private fun params(encoded: String?) = encoded.orEmpty()
        .split('&')
        .filter { '=' in it }
        .associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun plain(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap()) { it.key to plain(it.value) }
        is Collection<*> -> value.mapTo(ArrayList()) { plain(it) }
        else -> value
    }

    private fun json(exchange: HttpExchange, status: Int, value: Any) =
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(plain(value)).toByteArray())

    private fun html(exchange: HttpExchange, title: String, body: String) = send(
        exchange,
        200,
        "text/html; charset=utf-8",
        "<!DOCTYPE html><html><head><title>$title</title></head><body><h1>$title</h1>$body</body></html>".toByteArray()
    )

    private fun redirect(exchange: HttpExchange, to: String) {
        exchange.responseHeaders.add("Location", to)
        exchange.sendResponseHeaders(302, -1)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.write(bytes)
    }

    private fun resource(name: String) =
        StubServer::class.java.getResource("/$name")?.readText() ?: File("stubs/server/$name").readText()
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 0).start()
    println("Stub server listening at ${server.url}")
}
