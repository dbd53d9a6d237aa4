// Stand-in for the device's passkey provider: a Robolectric shadow (robolectric.properties) that
// keeps one key per relying party.
package ru.vellenor.messenger

import android.content.Context
import android.credentials.CreateCredentialRequest
import android.credentials.CreateCredentialResponse
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executor

private const val KEY = "androidx.credentials.BUNDLE_KEY_"

@Implements(CredentialManager::class, minSdk = 34)
class ShadowCredentialManager {
  @Implementation
  fun createCredential(
    context: Context, request: CreateCredentialRequest, cancel: CancellationSignal?, executor: Executor,
    callback: OutcomeReceiver<CreateCredentialResponse, *>,
  ) {
    val json = JSONObject(request.credentialData.getString(KEY + "REQUEST_JSON")!!)
    val id = UUID.randomUUID().toString()
    keys[json.getJSONObject("rp").getString("id")] = id to json.getJSONObject("user").getString("id")
    val answer = bundle("REGISTRATION", response(id, "webauthn.create", json.getString("challenge"), null))
    executor.execute { callback.onResult(CreateCredentialResponse(answer)) }
  }

  @Implementation
  fun getCredential(
    context: Context, request: GetCredentialRequest, cancel: CancellationSignal?, executor: Executor,
    callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
  ) {
    val json = JSONObject(request.credentialOptions[0].credentialRetrievalData.getString(KEY + "REQUEST_JSON")!!)
    val key = keys[json.getString("rpId")]
    executor.execute {
      if (key == null) callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No passkey"))
      else callback.onResult(GetCredentialResponse(Credential("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL",
        bundle("AUTHENTICATION", response(key.first, "webauthn.get", json.getString("challenge"), key.second)))))
    }
  }

  private fun bundle(kind: String, json: String) = Bundle().apply { putString(KEY + kind + "_RESPONSE_JSON", json) }

  private fun response(id: String, type: String, challenge: String, user: String?): String {
    val client = JSONObject().put("type", type).put("challenge", challenge).toString().toByteArray()
    val data = JSONObject().put("clientDataJSON", Base64.getUrlEncoder().withoutPadding().encodeToString(client))
    return JSONObject().put("id", id).put("type", "public-key").put("response", data.put("userHandle", user)).toString()
  }

  companion object {
    /** rp id → credential id, user id */
    private val keys = HashMap<String, Pair<String, String>>()
  }
}
