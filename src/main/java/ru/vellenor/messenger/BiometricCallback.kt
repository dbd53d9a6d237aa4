/*
 * Forwards biometric prompt results to MainActivity.bioResult: a successful authentication passes
 * true, and an authentication error such as cancellation or lockout passes false.
 */
package ru.vellenor.messenger

import android.hardware.biometrics.BiometricPrompt

// BiometricPrompt callback → activity.bioResult
class BiometricCallback(private val activity: MainActivity) : BiometricPrompt.AuthenticationCallback() {
  override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
    activity.bioResult(true)
  }
  override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
    activity.bioResult(false)
  }
}
