package com.velmebex.express.address_lib

/** The app's local address table (the same one as flashAppDatabaseAddress). */
fun getFlashAppDatabaseAddress(): AddressDatabase = flashAppDatabaseAddress
