package density

import android.content.res.Resources

object DensityUtils {

    /** dp to pixels on this device, rounded. */
    @JvmStatic
    fun getDp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
