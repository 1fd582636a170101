package encoding

import android.util.Base64
import java.io.File
import java.io.IOException

object Base64Utils {

    /** The file's bytes as one line of Base64 (for handing a photo to the web page), or null if unreadable. */
    @JvmStatic
    fun fileToBase64(file: File): String? = try {
        Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    } catch (e: IOException) {
        null
    }
}
