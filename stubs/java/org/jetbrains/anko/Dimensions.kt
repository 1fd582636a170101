// Stand-in for the Anko library (org.jetbrains.anko dimensions), written from this app's calls.
@file:JvmName("Dimensions")

package org.jetbrains.anko

import android.content.Context
import android.util.TypedValue
import androidx.fragment.app.Fragment

/** Pixels to density-independent pixels on this context's screen. */
fun Context.px2dip(px: Int): Float = px.toFloat() / resources.displayMetrics.density

/** Scale-independent pixels to whole pixels on the fragment's screen. */
fun Fragment.sp(value: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics).toInt()

/** Density-independent pixels to whole pixels on this context's screen. */
fun Context.dip(value: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
