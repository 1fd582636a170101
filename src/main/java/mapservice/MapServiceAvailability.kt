package mapservice

import android.content.pm.PackageManager
import com.velmebex.core.app.ExpressApplication

/**
 * Whether Google's or Huawei's mobile services are on this phone. Google's follow the device (the
 * Google Play services package installed or not); Huawei's are the stand-in kits this build carries,
 * so they are there. A run may say otherwise with the settings velmebex.gms.available and
 * velmebex.hms.available.
 */
object MapServiceAvailability {

    @JvmStatic
    fun isGmsAvailable(): Boolean = System.getProperty("velmebex.gms.available")?.toBoolean() ?: try {
        ExpressApplication.instance().packageManager.getPackageInfo("com.google.android.gms", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isHmsAvailable(): Boolean = System.getProperty("velmebex.hms.available", "true").toBoolean()
}
