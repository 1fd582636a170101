package appprofile

import profile.AppProfileUtils

/**
 * The settings calls some order screens make by this name; they read and write AppProfileUtils.
 */
object AppProfileConfig {

    @JvmStatic
    fun getCustomAppProfile(key: String): String = AppProfileUtils.getCustomAppProfile(key)

    @JvmStatic
    fun addCustomAppProfile(key: String, value: String?) = AppProfileUtils.addCustomAppProfile(key, value)
}
