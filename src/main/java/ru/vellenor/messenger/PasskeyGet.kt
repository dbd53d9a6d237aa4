/*
 * Signs in with a passkey by asking Credential Manager for a public-key credential built from the
 * request JSON, and reports the result to passkeyResult under id. Success passes the
 * authentication response JSON. Cancellation, no stored passkey, a credential of another type or
 * any other exception passes false with a message.
 */
package ru.vellenor.messenger

import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException

// Запуск чтения passkey (вход)
class PasskeyGet(private val activity: MainActivity, private val json: String, private val id: String) {
  suspend fun run() {
    try {
      val resp = activity.credMan.getCredential(activity, GetCredentialRequest(listOf(GetPublicKeyCredentialOption(json))))
      val cred = resp.credential
      // A credential of any other type is reported as failure rather than passed on.
      if (cred is PublicKeyCredential) activity.passkeyResult(id, true, cred.authenticationResponseJson)
      else activity.passkeyResult(id, false, "Выбран не ключ доступа")
    } catch (e: GetCredentialCancellationException) {
      activity.passkeyResult(id, false, "Отменено")
    } catch (e: NoCredentialException) {
      activity.passkeyResult(id, false, "На устройстве нет ключа доступа для Nemazing — войдите паролем и создайте ключ в настройках")
    } catch (e: Exception) {
      activity.passkeyResult(id, false, e.message ?: "Не удалось войти")
    }
  }
}
