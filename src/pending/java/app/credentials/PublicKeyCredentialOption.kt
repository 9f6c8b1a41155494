package app.credentials

import android.os.Bundle
import android.support.v4.media.session.h_2

import org.json.JSONObject

/**
 * Option class to specify a public-key (passkey) credential request, given
 * as request JSON.
 */
class PublicKeyCredentialOption : h_2 {

    /**
     * @param requestJson the client request in JSON to retrieve a credential in a
     * public-key format; must not be empty and must be valid JSON.
     */
    constructor(
        candidateQueryData: Bundle,
        id: String,
        requestJson: String,
    ) : super(candidateQueryData, id, "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL") {
        // Throws IllegalArgumentException before any field is read; an empty string is rejected
        // first, so verifyJSON never sees it.
        require(requestJson.isNotEmpty() && verifyJSON(requestJson)) {
            "requestJson must not be empty, and must be a valid JSON"
        }
    }

    // Passes the given type through without validating any request JSON.
    constructor(candidateQueryData: Bundle, id: String, type: String, marker: Int) :
        super(candidateQueryData, id, type)

    /**
     * Only checks that the text parses as a JSON object; a top-level array or bare value makes
     * JSONObject throw and returns false.
     */
    private fun verifyJSON(requestJson: String): Boolean {
        return try {
            JSONObject(requestJson)
            true
        } catch (e: Exception) {
            false
        }
    }
}
