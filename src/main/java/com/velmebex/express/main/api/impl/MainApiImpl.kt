package com.velmebex.express.main.api.impl

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService

/**
 * Opens the main screen that fits the signed-in user: BMainActivity for a KA user, else
 * UserMainActivity. The activities are named by class name, as the login screen is elsewhere.
 */
class MainApiImpl(private val userCacheService: UserCacheService) : IMainApi {

    /** An open main screen is brought to the front and handed the new tab and action. */
    override fun start(context: Context, args: Bundle?) {
        val name = if (userCacheService.kaUser() != null) B_MAIN else USER_MAIN
        val intent = Intent().setComponent(ComponentName(context, name))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (args != null) {
            intent.putExtras(args)
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun startKaMain(activity: Activity) {
        activity.startActivity(Intent.makeRestartActivityTask(ComponentName(activity, B_MAIN)))
    }

    /** Agreeing runs [onAgree]; declining only closes the dialog. It cannot be dismissed otherwise. */
    override fun showPrivacy(activity: Activity, onAgree: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_agreement_title)
            .setMessage(R.string.privacy_agreement_message)
            .setCancelable(false)
            .setPositiveButton(R.string.agree) { dialog, _ ->
                dialog.dismiss()
                onAgree()
            }
            .setNegativeButton(R.string.disagree) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private companion object {
        const val USER_MAIN = "com.velmebex.express.main.ui.UserMainActivity"
        const val B_MAIN = "com.velmebex.express.main.ui.BMainActivity"
    }
}
