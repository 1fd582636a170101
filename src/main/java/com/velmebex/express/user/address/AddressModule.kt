package com.velmebex.express.user.address

import com.velmebex.express.address.DefaultAddressSupplier
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

/** The default addresses of the device's user, for the pages of an activity. */
@Module
@InstallIn(ActivityComponent::class)
class AddressModule {

    @Provides
    fun provideAddressSupplier(): DefaultAddressSupplier = DefaultAddressSupplier
}
