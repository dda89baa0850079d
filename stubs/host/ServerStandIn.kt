/*
 * Runs an HTTP server on the loopback interface that answers requests from the files directory and
 * keeps uploads in store; start() must be called before it serves. Each route parses the query
 * into a map, but a path not ending in a slash runs its handler only on an exact match. A null
 * result becomes a 404 with no body. Strings beginning with '<' go out as HTML, other strings as
 * JSON, and byte arrays as binary. A share is added to shares only when its fields pass the checks
 * and its file_url names a stored upload.
 */
package host

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Stand-in for the servers the app calls (their hosts are placeholders), on loopback. The app is
 * pointed at it by the system property "vds.server" (e.g. http://127.0.0.1:8080), see
 * app.automotive.net.serverUrl. It serves from the files in [files] (stubs/host/server):
 *  help/<item_id>.html         help pages; the help index (help_v2.json) lists their ids
 *  firmware/<key>/<version>/   firmware list?businessKey=<key>; each version is sent zipped
 *  refs/<name>.json            online references (SaveInfo + wave shape), sent in the app's .wav format
 * Uploads are kept in [store]; share requests are checked and recorded in [shares].
 */
class ServerStandIn(private val files: File, private val store: File, port: Int = 0) {
    val shares = mutableListOf<Map<String, String>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()
    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    init {
        store.mkdirs()
        route("/static/osc/help_v2.json") { _, _ ->
            json(mapOf("code" to 0, "data" to helpIds(), "message" to "ok"))
        }
        route("/static/osc/help_v2.html") { _, q -> helpPage(q["id"]) }
        route("/video/diagVideoService/diag/doc/list") { ex, q -> firmwareList(base(ex), q["businessKey"]) }
        route("/Home/HttApi/uploadFile") { ex, _ -> upload(ex) }
        route("/uploads/") { ex, _ -> File(store, "uploads/" + ex.requestURI.path.substringAfterLast('/')).takeIf { it.isFile }?.readBytes() }
        route("/Home/Index/shareByEmail/") { ex, _ -> share(ex) }
        route("/static/osc/online.html") { ex, _ -> onlinePage(base(ex)) }
        route("/refs/") { ex, _ -> refWav(ex.requestURI.path.substringAfterLast('/').removeSuffix(".wav")) }
        server.createContext("/firmware/") { ex -> respond(ex, firmwareZip(ex.requestURI.path.removePrefix("/firmware/"))) }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    private fun route(path: String, handler: (HttpExchange, Map<String, String>) -> Any?) {
        server.createContext(path) { ex ->
            val q = form(ex.requestURI.rawQuery)
            respond(ex, if (path.endsWith("/") || ex.requestURI.path == path) handler(ex, q) else null)
        }
    }

    private fun respond(ex: HttpExchange, body: Any?) {
        val bytes = when (body) {
            null -> { ex.sendResponseHeaders(404, -1); ex.close(); return }
            is ByteArray -> body
            else -> body.toString().toByteArray()
        }
        val type = if (body is String && body.startsWith("<")) "text/html; charset=utf-8"
        else if (body is String) "application/json; charset=utf-8" else "application/octet-stream"
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun json(o: Any) = gson.toJson(o)
    private fun base(ex: HttpExchange) = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun helpIds() = File(files, "help").listFiles().orEmpty()
        .filter { it.name.endsWith(".html") }.map { it.name.removeSuffix(".html") }.sorted()

    private fun helpPage(id: String?): String? = if (id == null)
        "<html><body>" + helpIds().joinToString("") { "<p><a href=\"help_v2.html?id=$it\">$it</a></p>" } + "</body></html>"
    else File(files, "help/$id.html").takeIf { it.isFile }?.readText()

    private fun firmwareList(base: String, key: String?): String {
        val dir = File(files, "firmware/${key.orEmpty()}")
        val versions = dir.listFiles().orEmpty().filter { key != null && it.isDirectory }.sortedBy { it.name }
        return json(mapOf("code" to if (versions.isEmpty()) 1 else 0, "msg" to if (versions.isEmpty()) "no firmware for businessKey=$key" else "",
            "data" to versions.map {
                mapOf("lanCode" to "en", "businessKey" to key, "businessName" to "oscilloscope", "fileTitle" to "Firmware ${it.name}",
                    "fileCode" to it.name, "filePath" to "$base/firmware/$key/${it.name}.zip")
            }))
    }

    private fun firmwareZip(path: String): ByteArray? {
        val dir = File(files, "firmware/" + path.removeSuffix(".zip"))
        if (!path.endsWith(".zip") || !dir.isDirectory) return null
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            dir.walkTopDown().filter { it.isFile }.forEach {
                zip.putNextEntry(ZipEntry(it.relativeTo(dir).path)); zip.write(it.readBytes()); zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    /** multipart/form-data: project_name and file parts; the file is kept and its URL returned. */
    private fun upload(ex: HttpExchange): String {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "")
        val parts = if (ex.requestMethod == "POST" && boundary.isNotEmpty()) multipart(ex.requestBody.readBytes(), boundary) else emptyMap()
        val file = parts["file"]
        if (parts["project_name"]?.second?.let { String(it) } != "oscilloscope_share" || file?.first.isNullOrEmpty())
            return json(mapOf("code" to 1, "msg" to "project_name and file required", "data" to null))
        val name = "${System.nanoTime()}_" + file!!.first!!.replace(Regex("[^\\w.-]"), "_")
        File(store, "uploads").apply { mkdirs() }.resolve(name).writeBytes(file.second)
        return json(mapOf("code" to 0, "msg" to "", "data" to mapOf("file_url" to "${base(ex)}/uploads/$name")))
    }

    private fun multipart(body: ByteArray, boundary: String): Map<String, Pair<String?, ByteArray>> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            name to (fileName to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }

    /** Form fields as MailboxShareService sends them; code 0 only for a well-formed request. */
    private fun share(ex: HttpExchange): String {
        val f = form(String(ex.requestBody.readBytes()))
        val emails = f["emails"].orEmpty().split(',', ';').map { it.trim() }.filter { it.isNotEmpty() }
        val fileUrl = f["file_url"].orEmpty()
        val error = when {
            ex.requestMethod != "POST" -> "POST required"
            emails.isEmpty() || !emails.all { Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) } -> "bad emails"
            !File(store, "uploads/" + fileUrl.substringAfter("/uploads/", "?")).isFile -> "file_url is not an uploaded file"
            f["type"] != "5" || f["project_type"] != "10" || f["theme"].isNullOrBlank() -> "bad type, project_type or theme"
            else -> null
        }
        if (error == null) synchronized(shares) { shares.add(f) }
        return json(mapOf("code" to if (error == null) 0 else 1, "msg" to (error ?: "sent to ${emails.size} address(es)")))
    }

    private fun refs() = File(files, "refs").listFiles().orEmpty().filter { it.name.endsWith(".json") }
        .map { it.name.removeSuffix(".json") }.sorted()

    private fun onlinePage(base: String) = "<html><body>" + refs().joinToString("") {
        "<p><a href=\"#\" onclick=\"scopebox.ref('$it','$base/refs/$it.wav')\">$it</a></p>"
    } + "</body></html>"

    /**
     * The app's binary .wav: magic 11 04 18 20 02 00 00 00, 01 00 00 typeCode, int32 length of the
     * SaveInfo JSON, the JSON, then int16 samples (little-endian, as the device's data).
     */
    private fun refWav(name: String): ByteArray? {
        val desc = File(files, "refs/$name.json").takeIf { it.isFile }?.let { JsonParser().parse(it.readText()).asJsonObject } ?: return null
        val info = desc.getAsJsonObject("info")
        val json = info.toString().toByteArray()
        val points = desc.get("points").asInt
        val cycles = desc.get("cycles").asDouble
        val amp = desc.get("amplitude").asDouble
        val buf = ByteBuffer.allocate(16 + json.size + 2 * points).order(ByteOrder.LITTLE_ENDIAN)
        buf.put(byteArrayOf(0x11, 0x04, 0x18, 0x20, 0x02, 0, 0, 0, 0x01, 0, 0, info.get("typeCode").asByte)).putInt(json.size).put(json)
        for (i in 0 until points) {
            val ph = (i * cycles / points) % 1.0
            val v = when (desc.get("shape").asString) {
                "square" -> if (ph < 0.5) 1.0 else -1.0
                "triangle" -> 1 - 4 * abs(ph - 0.5)
                else -> sin(2 * PI * ph)
            }
            buf.putShort((v * amp).toInt().toShort())
        }
        return buf.array()
    }

    companion object {
        /** Args: [port (8080)] [files dir (stubs/host/server)] [store dir (target/server-store)] */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = ServerStandIn(File(args.getOrElse(1) { "stubs/host/server" }),
                File(args.getOrElse(2) { "target/server-store" }), args.getOrElse(0) { "8080" }.toInt()).start()
            println("server stand-in on ${s.url}; run the app with -Dvds.server=${s.url}")
        }
    }
}
