/*
 * Both methods open MaterialOrderActivity and name, as a string extra, the fragment it should
 * show.
 */
package com.velmebex.express.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.velmebex.core.activity.BaseActivity
import com.velmebex.express.ui.MaterialOrderActivity
import material.MaterialActionApi

/** Opens the packing-material pages in MaterialOrderActivity. */
class MaterialActionApiImpl : MaterialActionApi {

    override fun orderMaterial(context: Context) {
        // These names are plain strings, so renaming the fragment class is not caught at compile
        // time.
        open(context, "com.velmebex.express.ui.MaterialOrderFragment")
    }

    override fun materialRecord(context: Context) {
        open(context, "com.velmebex.express.ui.MaterialRecordListFragment")
    }

    private fun open(context: Context, fragmentClassName: String) {
        val intent = Intent(context, MaterialOrderActivity::class.java)
            .putExtra(BaseActivity.EXTRA_FRAGMENT_CLASS_NAME, fragmentClassName)
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added only then.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
