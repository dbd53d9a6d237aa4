package ru.vellenor.messenger

import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.print.PrintAttributes.MediaSize.ISO_A4
import androidx.credentials.CreatePublicKeyCredentialRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

// Each job from MainActivity's PhantomApp bridge, as the web client calls it.
@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val stub = MessengerStub("tok")
  private val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(stub.url)))
    .setup().get()
  private val app = shadowOf(activity.web).getJavascriptInterface("PhantomApp") as MainActivity.Bridge
  private val nm = shadowOf(activity.getSystemService(NotificationManager::class.java))

  @After fun stop() = stub.stop()

  private fun chat(token: String, proxy: String = "", server: String = stub.url) {
    app.saveSession(server, token, proxy)
    app.message("A", "Hi", "c1", "42", "7")
  }

  private fun card() = nm.allNotifications.singleOrNull()?.let { shadowOf(it) }

  // Taps "Прочитано" (0) or "Ответить" (1) with the reply typed in.
  private fun tap(action: Int, reply: String = "") {
    val actions = nm.allNotifications.single().actions
    val typed = Intent()
    RemoteInput.addResultsToIntent(actions[1].remoteInputs, typed, Bundle().apply { putCharSequence("nmz_reply", reply) })
    actions[action].actionIntent.send(activity, 0, typed)
    ShadowLooper.idleMainLooper()
  }

  // Waits for the receiver's thread; 0.1 s passes each round.
  private fun until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
      check(System.currentTimeMillis() < end)
      Thread.sleep(20)
      ShadowLooper.idleMainLooper(100, MILLISECONDS)
    }
  }

  // The page's last call: function, then arguments.
  private fun page(): JSONArray {
    ShadowLooper.idleMainLooper()
    val js = shadowOf(activity.web).lastEvaluatedJavascript
    return JSONArray("[\"${js.substringBefore('(')}\"," + js.substringAfter('(').dropLast(1) + "]")
  }

  @Test fun readMarksTopicThenChatAndRemovesCard() {
    chat("tok")
    tap(0)
    until { card() == null }
    assertEquals(listOf("c1/7:42", "c1:42"), stub.reads)
  }

  @Test fun replySendsMarksReadAndRemovesCardLater() {
    chat("tok")
    tap(1, " Да ")
    until { stub.reads.isNotEmpty() }
    assertEquals("Отправлено", card()!!.contentTitle)
    assertEquals("""{"type":"text","text":"Да","topic_id":7,"reply_to":42,"chat":"c1","id":1}""", stub.messages.single().toString())
    assertEquals(listOf("c1:42"), stub.reads)
    until { card() == null }
  }

  @Test fun refusedReplyKeepsErrorCard() {
    chat("other")
    tap(1, "Да")
    until { card()!!.contentTitle == "Не отправлено" }
    ShadowLooper.idleMainLooper(5000, MILLISECONDS)
    assertEquals("Ошибка 401 — откройте приложение", card()!!.contentText)
  }

  @Test fun sendsNothingWithoutTokenOrText() {
    chat("")
    tap(0)
    chat("tok")
    tap(1, "   ")
    tap(0)
    until { card() == null }
    assertEquals(listOf("/api/chats/c1/topics/7/read", "/api/chats/c1/read"), stub.requests)
  }

  @Test fun callsGoThroughSavedProxy() {
    chat("tok", stub.url, "http://messenger.test")
    tap(0)
    until { card() == null }
    assertEquals(listOf("http://messenger.test/api/chats/c1/topics/7/read", "http://messenger.test/api/chats/c1/read"), stub.requests)
  }

  @Test fun passkeyCreatedThenUsedToSignIn() {
    app.passkeyCreate("""{"challenge":"c1","rp":{"id":"v.ru"},"user":{"id":"u1","name":"a"}}""", "1")
    val created = page()
    app.passkeyGet("""{"challenge":"c2","rpId":"v.ru"}""", "2")
    val signedIn = page()
    assertEquals("1 true 2 true", "${created[1]} ${created[2]} ${signedIn[1]} ${signedIn[2]}")
    assertEquals(JSONObject(created.getString(3))["id"], JSONObject(signedIn.getString(3))["id"])
  }

  @Test fun passkeyFailuresReachPage() {
    app.passkeyGet("""{"challenge":"c2","rpId":"x.ru"}""", "2")
    assertTrue(page().getString(3).startsWith("На устройстве нет ключа"))
    app.passkeyCreate("{}", "3")
    val error = runCatching { CreatePublicKeyCredentialRequest("{}") }.exceptionOrNull()!!.message
    assertEquals(JSONArray(listOf("window.onPasskeyResult", "3", false, error)).toString(), page().toString())
  }

  @Test fun biometricAnswersPage() {
    app.biometric("Unlock")
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    assertEquals("""["window.onBioResult",true]""", page().toString())
    app.biometric("Unlock")
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancel")
    assertEquals(false, page()[1])
  }

  @Test fun printNamesJobByTitleOrAppName() {
    for (title in listOf("Bill", " ")) {
      app.print("<p>1</p>", title)
      val page = shadowOf(activity.printPage)
      assertEquals("<p>1</p>", page.lastLoadDataWithBaseURL.data)
      // No web engine here to end the load.
      page.webViewClient.onPageFinished(activity.printPage!!, null)
    }
    assertEquals(listOf("Bill" to ISO_A4, "Nemazing" to ISO_A4), ShadowPrintManager.jobs.map { it.first to it.second.mediaSize })
  }
}
