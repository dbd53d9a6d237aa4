package ru.vellenor.messenger

import android.Manifest
import android.app.Activity
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.credentials.CredentialManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// The start: the web client in a WebView, calling the app through the PhantomApp bridge.
class MainActivity : Activity() {
  val credMan = CredentialManager.create(this)
  lateinit var web: WebView
  // Held until the page has loaded and gone to PrintManager.
  var printPage: WebView? = null
  private val scope = MainScope()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val prefs = getSharedPreferences("phantom", MODE_PRIVATE)
    intent.data?.let { prefs.edit().putString("server", it.toString()).apply() }
    web = WebView(this)
    web.settings.javaScriptEnabled = true
    web.addJavascriptInterface(Bridge(), "PhantomApp")
    setContentView(web)
    prefs.getString("server", null)?.let { web.loadUrl(it) }
    if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
  }

  fun bioResult(ok: Boolean) = runOnUiThread { web.evaluateJavascript("window.onBioResult($ok)", null) }

  fun passkeyResult(id: String, ok: Boolean, data: String) = runOnUiThread {
    web.evaluateJavascript("window.onPasskeyResult(${JSONObject.quote(id)}, $ok, ${JSONObject.quote(data)})", null)
  }

  // The page calls these off the main thread.
  inner class Bridge {
    @JavascriptInterface
    fun saveSession(server: String, token: String, proxy: String) = getSharedPreferences("phantom", MODE_PRIVATE)
      .edit().putString("server", server).putString("token", token).putString("proxy", proxy).apply()

    @JavascriptInterface
    fun message(title: String, text: String, chatId: String, messageId: String, topicId: String) =
      Notifications.message(this@MainActivity, title, text, chatId, messageId, topicId, false, false)

    @JavascriptInterface
    fun passkeyCreate(json: String, id: String) {
      scope.launch { PasskeyCreate(this@MainActivity, json, id).run() }
    }

    @JavascriptInterface
    fun passkeyGet(json: String, id: String) {
      scope.launch { PasskeyGet(this@MainActivity, json, id).run() }
    }

    @JavascriptInterface
    fun biometric(title: String) = runOnUiThread {
      BiometricPrompt.Builder(this@MainActivity).setTitle(title)
        .setNegativeButton("Отмена", mainExecutor) { _, _ -> bioResult(false) }.build()
        .authenticate(CancellationSignal(), mainExecutor, BiometricCallback(this@MainActivity))
    }

    @JavascriptInterface
    fun print(html: String, title: String) = runOnUiThread {
      printPage = WebView(this@MainActivity).apply {
        webViewClient = PrintHtmlClient(this@MainActivity, title)
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
      }
    }
  }
}
