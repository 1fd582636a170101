package com.velmebex.express.base.image

import com.velmebex.core.app.ExpressApplication
import java.io.File

/** Photos the app keeps in its cache folder while a screen uses them. */
object ImageCacheUtils {
    /** Deletes the cached files whose names start with [prefix] (left over from an earlier visit). */
    fun deleteCacheFile(prefix: String) {
        ExpressApplication.instance().cacheDir.listFiles { file: File -> file.isFile && file.name.startsWith(prefix) }
            ?.forEach { it.delete() }
    }
}
