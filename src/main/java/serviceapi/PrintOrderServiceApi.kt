package serviceapi

import android.view.View

/** How the print-order screen shows its service part (bound to com.velmebex.fill.PrintOrderServiceImpl). */
interface PrintOrderServiceApi {
    fun operationView(serviceView: View)
}
