/*
 * Handles read and reply actions from message notifications by calling the messenger's HTTP API
 * off the main thread. onReceive takes the chat, message and topic ids from the intent, and the
 * server address and bearer token from the "phantom" preferences. It then holds the broadcast open
 * with goAsync while a background thread makes its requests through post. A reply reports its
 * outcome as a new notification, and only a 2xx status leads to the read call and card removal.
 * Notification cards are cancelled on the main looper.
 */
package ru.vellenor.messenger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.RemoteInput
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Обработчики действий из шторки уведомлений.
 *
 * • READ — POST read по теме (если она есть) и по чату, затем снятие карточки.
 * • REPLY — текст из RemoteInput отправляется POST-ом; при успехе отмечается read и карточка снимается.
 */
class MessageActionReceiver : BroadcastReceiver() {
  override fun onReceive(ctx: Context, intent: Intent) {
    // A missing chat_id stops handling at once. message_id falls back to empty and topic_id to
    // "0", which later checks treat as "no topic".
    val chatId = intent.getStringExtra("chat_id") ?: return
    val maxMsgId = intent.getStringExtra("message_id") ?: ""
    val topicId = intent.getStringExtra("topic_id") ?: "0"

    val prefs = ctx.getSharedPreferences("phantom", Context.MODE_PRIVATE)
    val server = prefs.getString("server", "") ?: ""
    val token = prefs.getString("token", "") ?: ""
    // Without a saved server and token nothing is sent, and since this return comes before goAsync
    // no pending result is left open.
    if (server.isEmpty() || token.isEmpty()) return

    // goAsync lets work continue after onReceive returns; pending.finish() in the finally block
    // must run on every path, or the broadcast stays held.
    val pending = goAsync()

    val replyText: String? =
      if (intent.action == "ru.vellenor.messenger.REPLY")
        // The text is read on the calling thread under the "nmz_reply" key; because it is trimmed,
        // whitespace-only input becomes empty and nothing is sent.
        RemoteInput.getResultsFromIntent(intent)?.getCharSequence("nmz_reply")?.toString()?.trim()
      else
        null

    Thread {
      try {
        // Применяем прокси из настроек.
        ProxyPrefs.apply(prefs.getString("proxy", "") ?: "")

        if (intent.action == "ru.vellenor.messenger.REPLY" && !replyText.isNullOrEmpty()) {
          val body = JSONObject().put("type", "text").put("text", replyText)
          // Non-numeric ids become 0 instead of throwing; for example, topic_id "abc" is sent as
          // topic_id 0.
          if (topicId != "0" && topicId.isNotEmpty()) body.put("topic_id", topicId.toLongOrNull() ?: 0L)
          if (maxMsgId.isNotEmpty()) body.put("reply_to", maxMsgId.toLongOrNull() ?: 0L)
          val code = post("$server/api/chats/$chatId/messages", token, body.toString())
          // post returns -1 when the request itself fails, so the failure card then reads "Ошибка
          // -1".
          val ok = code in 200..299
          Notifications.message(
            ctx,
            if (ok) "Отправлено" else "Не отправлено",
            if (ok) replyText else "Ошибка $code — откройте приложение",
            chatId,
            maxMsgId,
            topicId,
            true,
            true,
          )
          if (ok) {
            if (maxMsgId.isNotEmpty()) {
              // Отмечаем чат прочитанным до сообщения, на которое ответили.
              post("$server/api/chats/$chatId/read", token,
                JSONObject().put("message_id", maxMsgId.toLongOrNull() ?: 0L).toString())
            }
            // Снятие карточки — на главном потоке, с задержкой
            Handler(Looper.getMainLooper()).postDelayed({ Notifications.cancelChat(ctx, chatId) }, 2500L)
          }
        } else if (intent.action == "ru.vellenor.messenger.READ") {
          val body = JSONObject()
          if (maxMsgId.isNotEmpty()) body.put("message_id", maxMsgId.toLongOrNull() ?: 0L)
          // Сначала read по теме, затем общий read по чату
          if (topicId != "0" && topicId.isNotEmpty()) {
            post("$server/api/chats/$chatId/topics/$topicId/read", token, body.toString())
          }
          post("$server/api/chats/$chatId/read", token, body.toString())
          // Снимаем карточку чата на главном потоке.
          Handler(Looper.getMainLooper()).post { Notifications.cancelChat(ctx, chatId) }
        }
      } catch (_: Exception) {
      } finally {
        pending.finish()
      }
    }.start()
  }

  /**
   * Sends json as a UTF-8 body with bearer auth and returns the HTTP status code, or -1 if
   * connecting, writing or reading the status throws; disconnect runs either way. A malformed URL
   * throws before the try and reaches the caller's catch.
   */
  private fun post(urlStr: String, token: String, json: String): Int {
    val conn = URL(urlStr).openConnection() as HttpURLConnection
    return try {
      conn.requestMethod = "POST"
      // Timeouts are in milliseconds: 15 s to connect and 20 s to read.
      conn.connectTimeout = 15000
      conn.readTimeout = 20000
      conn.doOutput = true
      conn.setRequestProperty("Authorization", "Bearer $token")
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
      conn.setRequestProperty("User-Agent", "PhantomApp/native")
      conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
      conn.responseCode
    } catch (_: Exception) {
      -1
    } finally {
      conn.disconnect()
    }
  }
}
