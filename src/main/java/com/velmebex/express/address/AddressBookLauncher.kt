/*
 * Opens an address-book picker for result from whichever fragment is on top of a SupportActivity.
 * Each method builds an Intent for UserShellActivity that carries the class name of the picker
 * fragment to host and a Bundle with its title. It then starts that Intent from the top fragment,
 * so the result comes back to that fragment with the given requestCode.
 */
package com.velmebex.express.address

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import me.yokeyword.fragmentation.SupportActivity
import navigation.AddressBookNavigation
import org.jetbrains.anko.internals.AnkoInternals
import javax.inject.Inject

class AddressBookLauncher @Inject constructor() : AddressBookNavigation {
    override fun startBAddressBook(fragment: Context, requestCode: Int) {
        // The Context must be a SupportActivity whose top fragment is an androidx Fragment;
        // otherwise the safe casts give null and the call does nothing.
        val currentFragment = (fragment as? SupportActivity)?.topFragment
        (currentFragment as? Fragment)?.apply {
            val params = Bundle()
            params.putString("title", getString(R.string.chooseReceiverAddress))
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "fragment_class_name" to BChooseReceiverFragment::class.java.canonicalName,
                        "params" to params
                    )
                ),
                requestCode
            )
        }
    }

    /**
     * Same flow and title as startBAddressBook; only the hosted picker class differs.
     */
    override fun startCAddressBook(fragment: Context, requestCode: Int) {
        val currentFragment = (fragment as? SupportActivity)?.topFragment
        (currentFragment as? Fragment)?.apply {
            val params = Bundle()
            params.putString("title", getString(R.string.chooseReceiverAddress))
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    UserShellActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "fragment_class_name" to CChooseReceiverFragment::class.java.canonicalName,
                        "params" to params
                    )
                ),
                requestCode
            )
        }
    }
}
