package ru.vellenor.messenger

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The start (README): MainActivity in Robolectric on the messenger stand-in.
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test fun run() {
    val stub = MessengerStub("token")
    val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(stub.url))).setup().get()
    println("MainActivity loads " + shadowOf(activity.web).lastLoadedUrl)
    stub.stop()
  }
}
