package material

import android.content.Context

/** Opens the packing-material pages: the order form and the list of past orders. */
interface MaterialActionApi {

    fun orderMaterial(context: Context)

    fun materialRecord(context: Context)
}
