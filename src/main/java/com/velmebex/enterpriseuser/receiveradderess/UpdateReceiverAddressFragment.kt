package com.velmebex.enterpriseuser.receiveradderess

import dagger.hilt.android.AndroidEntryPoint

/**
 * Changes a receiver of the enterprise receiver book (the "address_data" argument, whose id it keeps):
 * saving replaces that receiver and closes the page with RESULT_OK to the book, which reloads.
 */
@AndroidEntryPoint(AddReceiverFragment::class)
class UpdateReceiverAddressFragment : Hilt_UpdateReceiverAddressFragment()
