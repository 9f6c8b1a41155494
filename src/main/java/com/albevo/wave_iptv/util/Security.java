/*
 * Checks a purchase signature: verifyPurchase rejects empty input, generatePublicKey turns the
 * Base64 text into an RSA key from X.509 bytes, and verify tests the Base64 signature against
 * signedData with SHA1withRSA. Each failure it catches is logged and reported as false or null
 * rather than thrown, so callers only see a boolean.
 */
package com.albevo.wave_iptv.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {

    private static final String TAG = "BillingSecurity";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Returns null when the algorithm is missing, the bytes are not a valid X.509 key, or the text
     * is not valid Base64; verifyPurchase treats null as a failed check.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "PublicKey Generation: No such algorithm: " + KEY_FACTORY_ALGORITHM, e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "PublicKey Generation: Invalid key specification.", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "PublicKey Generation: Base64 decoding of public key failed.", e);
        }
        return null;
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Bad Base64 here throws IllegalArgumentException, caught on its own so a malformed
            // signature returns false before any key work.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Signature Verification: Base64 decoding of signature failed.", e);
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the bytes checked are those of
            // signedData in that encoding.
            sig.update(signedData.getBytes());
            // A mismatch is a normal false result; the catch blocks below cover a missing
            // algorithm, an unusable key, or a signature object in a bad state.
            if (!sig.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed. Signature does not match.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Signature Verification: No such algorithm: " + SIGNATURE_ALGORITHM, e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Signature Verification: Invalid key.", e);
        } catch (SignatureException e) {
            Log.e(TAG, "Signature Verification: General signature error.", e);
        }
        return false;
    }

    /**
     * Vérifie la signature d'un achat.
     *
     * @param base64PublicKey La clé publique de votre application, encodée en Base64.
     * @param signedData      La chaîne de données de l'achat (JSON).
     * @param signature       La signature envoyée par Google Play.
     * @return true si la signature est valide, false sinon.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty is true for null as well as the empty string, so null inputs stop
        // here.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);
        if (key == null) {
            Log.e(TAG, "Purchase verification failed: Couldn't generate public key.");
            return false;
        }
        return verify(key, signedData, signature);
    }
}
