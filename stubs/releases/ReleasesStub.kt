// Stand-in for the releases API, for runs here: serves the newest, by version, of the releases it
// is started with as the JSON of GET .../releases/latest (any path). Not shipped (see pom.xml).
package stubs

import com.sun.net.httpserver.HttpServer
import com.synora.pixelmask.isNewerVersion
import java.net.InetSocketAddress

/** [releases] maps tag to page address; port 0 takes a free port. */
fun startReleasesStub(port: Int, releases: Map<String, String>): HttpServer {
    val (tag, page) = releases.entries.reduce { a, b -> if (isNewerVersion(b.key, a.key)) b else a }
    val json = "{\"tag_name\":\"$tag\",\"html_url\":\"$page\"}".toByteArray()
    return HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, json.size.toLong())
            exchange.responseBody.use { it.write(json) }
        }
        start()
    }
}

/** Arguments: PORT TAG=PAGE_URL... */
fun main(args: Array<String>) {
    startReleasesStub(args[0].toInt(), args.drop(1).associate { it.substringBefore('=') to it.substringAfter('=') })
    println("Releases stand-in on http://127.0.0.1:${args[0]}/")
}
