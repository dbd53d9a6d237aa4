/*
 * Registers a passkey through the activity's Credential Manager and reports to passkeyResult under
 * id: the registration JSON on success, "Отменено" on cancel, otherwise the exception message or a
 * fallback.
 */
package ru.vellenor.messenger

import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.exceptions.CreateCredentialCancellationException

// Запуск создания passkey через Credential Manager
class PasskeyCreate(private val activity: MainActivity, private val json: String, private val id: String) {
  suspend fun run() {
    try {
      val resp = activity.credMan.createCredential(activity, CreatePublicKeyCredentialRequest(json))
      // A non-public-key response fails this cast, and the generic catch reports it.
      activity.passkeyResult(id, true, (resp as CreatePublicKeyCredentialResponse).registrationResponseJson)
    } catch (e: CreateCredentialCancellationException) {
      activity.passkeyResult(id, false, "Отменено")
    } catch (e: Exception) {
      activity.passkeyResult(id, false, e.message ?: "Не удалось создать ключ")
    }
  }
}
