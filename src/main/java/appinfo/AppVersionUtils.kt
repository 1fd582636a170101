package appinfo

import com.velmebex.core.app.ExpressApplication

object AppVersionUtils {

    /** The installed version name, compared with the server's version_info. */
    @JvmStatic
    fun getVersion(): String {
        val context = ExpressApplication.instance().applicationContext
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
