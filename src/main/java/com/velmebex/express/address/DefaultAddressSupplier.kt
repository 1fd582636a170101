package com.velmebex.express.address

import com.google.gson.Gson
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.AddressData
import profile.AppProfileUtils

/**
 * The user's default sender (deliver) and receiver addresses, kept in the app profile so that a new
 * order starts from them; null when none is set.
 */
object DefaultAddressSupplier {
    private const val DELIVER_KEY = "default_deliver_address"
    private const val RECEIVER_KEY = "default_receiver_address"

    /** The signed-in user's cache (the app's one instance). */
    val userCacheService: UserCacheService get() = UserCacheService.getInstance()

    fun getDefaultDeliverAddress(): AddressData? = read(DELIVER_KEY)

    fun setDefaultDeliverAddress(addressData: AddressData?) = write(DELIVER_KEY, addressData)

    fun getDefaultReceiverAddress(): AddressData? = read(RECEIVER_KEY)

    fun setDefaultReceiverAddress(addressData: AddressData?) = write(RECEIVER_KEY, addressData)

    private fun read(key: String): AddressData? =
        AppProfileUtils.getCustomAppProfile(key).takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, AddressData::class.java) }

    private fun write(key: String, addressData: AddressData?) =
        AppProfileUtils.addCustomAppProfile(key, addressData?.let { Gson().toJson(it) } ?: "")
}
