package com.velmebex.common

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velmebex.express.my.R
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import locale.LocaleHelper

class ImageDisplayActivity : ImagePreviewDelActivity() {

    /**
     * Wraps the base context so resources resolve in the locale LocaleHelper.getLocal returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.setLocal(newBase, LocaleHelper.getLocal()))
    }

    companion object {
        const val DISPLAY_KEY = "isDisplay"

        private fun ImageDisplayActivity.removeCurrentImage(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            B.removeAt(C)
            if (B.size > 0) {
                I.setData(B)
                I.notifyDataSetChanged()
                D.text = getString(R.string.ip_preview_image_count, C + 1, B.size)
            } else {
                onBackPressed()
            }
        }
    }

    private fun showDeleteDialog() {
        with(AlertDialog.Builder(this)) {
            this.setTitle(getText(R.string.hint).toString())
            this.setMessage(getString(R.string.hintDelete))
            // A null listener means cancel just closes the dialog.
            this.setNegativeButton(getString(R.string.cancel), null)
            this.setPositiveButton(getString(R.string.confirm)) { dialog, which ->
                removeCurrentImage(dialog, which)
            }
            this.show()
        }
    }

    override fun onClick(v: View?) {
        // v!! throws on a null view, and ids other than the two buttons are ignored.
        when (v!!.id) {
            R.id.btn_del -> showDeleteDialog()
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // in display-only mode the delete button is hidden
        val isDisplay = intent.extras?.getBoolean(DISPLAY_KEY, false) ?: false
        G.findViewById<View>(R.id.btn_del).visibility = if (isDisplay) View.GONE else View.VISIBLE
    }
}
