/*
 * Turns a finished page load into a print job named after title, using "Nemazing" when the title
 * is blank.
 */
package ru.vellenor.messenger

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient

// После загрузки страницы отправляет её на печать через PrintManager (формат A4).
class PrintHtmlClient(private val activity: MainActivity, private val title: String) : WebViewClient() {
  override fun onPageFinished(view: WebView, url: String?) {
    try {
      val pm = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
      val job = title.ifBlank { "Nemazing" }
      // Exceptions from the print service are swallowed, so a failed print is not reported
      // anywhere.
      pm.print(job, view.createPrintDocumentAdapter(job),
        PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build())
    } catch (e: Exception) {}
  }
}
