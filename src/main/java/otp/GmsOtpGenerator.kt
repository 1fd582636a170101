package otp

import android.content.Context

/** The ID code's time-based part on a phone with Google services. */
object GmsOtpGenerator {

    @JvmStatic
    fun generateIDNumber(otpToken: String, context: Context): String = TimeBasedCode.generate(otpToken)
}
