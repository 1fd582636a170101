package navigation

import android.content.Context

/**
 * Opens the receiver address book of a common (C) or an enterprise (B) user over the page on top of
 * the activity given; the chosen address comes back to that page's onActivityResult under requestCode.
 */
interface AddressBookNavigation {
    fun startBAddressBook(fragment: Context, requestCode: Int)

    fun startCAddressBook(fragment: Context, requestCode: Int)
}
