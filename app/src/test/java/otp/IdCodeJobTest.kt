package otp

import android.content.Context
import com.google.android.apps.authenticator.a_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The personal ID code of the ID barcode page: the check part (type, user id, check digit) followed
 * by the time-based key of the user's otp_token, which changes each minute.
 */
@RunWith(RobolectricTestRunner::class)
class IdCodeJobTest {

    @Test
    fun codeIsTheCheckPartAndTheKeyOfTheMinute() {
        // RFC 4226's test secret: its one-time values for counters 0 and 1.
        val token = "12345678901234567890"
        assertEquals("755224", TimeBasedCode.generate(token, 59_999L))
        assertEquals("287082", TimeBasedCode.generate(token, 60_000L))

        val context: Context = RuntimeEnvironment.getApplication()
        val key = GmsOtpGenerator.generateIDNumber(token, context)
        val code = a_2.generateIDNumber(1, 4321L, key) + key
        assertEquals(16, code.length)
        assertEquals("100004321", code.substring(0, 9))

        // The check digit tells a mistyped key from the real one.
        val other = if (key.last() == '9') key.dropLast(1) + "0" else key.dropLast(1) + (key.last() + 1)
        assertNotEquals(a_2.generateIDNumber(1, 4321L, key), a_2.generateIDNumber(1, 4321L, other))
    }
}
