// Stand-in for the device's print spooler: a Robolectric shadow of android.print.PrintManager
// (robolectric.properties) that keeps each job it is given.
package ru.vellenor.messenger

import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PrintManager::class)
class ShadowPrintManager {
  @Implementation
  fun print(name: String, adapter: PrintDocumentAdapter?, attributes: PrintAttributes): PrintJob? {
    jobs += name to attributes
    return null
  }

  companion object {
    val jobs = mutableListOf<Pair<String, PrintAttributes>>()
  }
}
