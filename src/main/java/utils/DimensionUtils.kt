package utils

import android.content.res.Resources
import android.util.TypedValue

object DimensionUtils {

    /** sp to pixels on this device, with the user's font scale. */
    @JvmStatic
    fun getSp(sp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()
}
