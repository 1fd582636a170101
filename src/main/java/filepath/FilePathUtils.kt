package filepath

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FilePathUtils {

    /**
     * The file path behind a picked Uri: a file Uri's own path, or the data column a content
     * provider reports for it; null when there is none.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> {
                @Suppress("DEPRECATION")
                val column = MediaStore.MediaColumns.DATA
                context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(column)
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
            }
            else -> null
        }
    }
}
