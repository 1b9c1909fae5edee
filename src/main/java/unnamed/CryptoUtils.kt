/*
 * Encrypts a text under a key derived from another text and returns printable Base64, keeping no
 * state between calls.
 */
package unnamed

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Symmetric encryption of short texts for the server.
 */
object CryptoUtils {

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 bytes of plain, with the 16-byte MD5 digest of key's UTF-8
     * bytes as the AES-128 key; the result is Base64 without line breaks. The same plain and key
     * always give the same text.
     */
    fun encrypt(plain: String, key: String): String {
        // The digest is always 16 bytes, so a key text of any length yields an AES-128 key.
        val secret = SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8)), "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secret)
        // Padding rounds up to the next whole 16-byte block: 5 bytes of plain text give 16 bytes,
        // which Base64 writes as 24 characters.
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
