// Stand-in for the messenger server's HTTP API: JDK's HttpServer on 127.0.0.1, any free port.
// It also answers requests sent to it as an HTTP proxy.
package ru.vellenor.messenger

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class MessengerStub(private val token: String) {
  /** Request URIs as they came: absolute through the proxy. */
  val requests = CopyOnWriteArrayList<String>()
  /** Each message's body with "chat" and its new "id". */
  val messages = CopyOnWriteArrayList<JSONObject>()
  /** "chat:messageId" or "chat/topic:messageId", in order. */
  val reads = CopyOnWriteArrayList<String>()
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  val url = "http://127.0.0.1:${server.address.port}"

  init {
    server.createContext("/") { ex ->
      requests += ex.requestURI.toString()
      val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
      val (code, answer) = answer(ex.requestMethod, ex.requestURI.path, ex.requestHeaders.getFirst("Authorization"), body)
      ex.sendResponseHeaders(code, answer.length.toLong())
      ex.responseBody.use { it.write(answer.toByteArray()) }
    }
    server.start()
  }

  fun stop() = server.stop(0)

  private fun answer(method: String, path: String, auth: String?, body: String): Pair<Int, String> {
    if (auth != "Bearer $token") return 401 to ""
    val chat = Regex("/api/chats/([^/]+)/(messages|read|topics/([^/]+)/read)").matchEntire(path)?.groupValues
    if (method != "POST" || chat == null) return 404 to ""
    val json = runCatching { JSONObject(body) }.getOrNull() ?: return 400 to ""
    if (chat[2] != "messages") {
      reads += chat[1] + (if (chat[3].isEmpty()) "" else "/" + chat[3]) + ":" + json.optLong("message_id")
      return 200 to "{}"
    }
    if (json.optString("text").isEmpty()) return 400 to ""
    messages += json.put("chat", chat[1]).put("id", messages.size + 1)
    return 201 to "{\"id\":${messages.size}}"
  }
}
