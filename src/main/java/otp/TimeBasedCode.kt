package otp

import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * A time-based one-time code (RFC 6238, HMAC-SHA1) of the user's otp_token: six digits that change
 * every minute, as the ID barcode page refreshes. The token is the Base32 secret an authenticator
 * reads; a token that is not Base32 is used as it is.
 */
internal object TimeBasedCode {

    const val STEP_MILLIS = 60_000L
    private const val DIGITS = 6
    private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun generate(token: String, timeMillis: Long = System.currentTimeMillis()): String {
        val counter = timeMillis / STEP_MILLIS
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(secret(token), "HmacSHA1"))
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array())
        val offset = hash[hash.size - 1].toInt() and 0x0f
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or
                ((hash[offset + 1].toInt() and 0xff) shl 16) or
                ((hash[offset + 2].toInt() and 0xff) shl 8) or
                (hash[offset + 3].toInt() and 0xff)
        return (binary % 1_000_000).toString().padStart(DIGITS, '0')
    }

    private fun secret(token: String): ByteArray {
        val clean = token.trim().trimEnd('=').uppercase().replace(" ", "")
        if (clean.isEmpty() || clean.any { it !in BASE32 }) return token.toByteArray(Charsets.UTF_8)
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in clean) {
            buffer = (buffer shl 5) or BASE32.indexOf(c)
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xff)
                bits -= 8
            }
        }
        return out.toByteArray()
    }
}
