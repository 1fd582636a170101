package com.velmebex.express.record

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The order-detail protocol: the server sends the detail as Base64 of AES-128-CBC (PKCS#5
 * padding) over the JSON text, with the key and IV agreed here and in the server's record
 * endpoints.
 */
object AESHelper {
    private const val KEY = "VelmeBexOrderKey"
    private const val IV = "VelmeBexOrderIv0"

    /** The plain text of data, or null when it is not ciphertext of this key. */
    fun decrypt(data: String): String? = try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(IV.toByteArray(Charsets.UTF_8))
        )
        String(cipher.doFinal(Base64.getDecoder().decode(data)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
