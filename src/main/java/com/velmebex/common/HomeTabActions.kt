package com.velmebex.common

/**
 * The entries of the home tab that a link can open on the main screen (its "action" extra: scan,
 * branches, the COD registration, the claim progress ...); each does what tapping its tile does.
 */
interface HomeTabActions {
    fun barCodePage()
    fun scanPage()
    fun callCenter()
    fun branches()
    fun registerCod()
    fun compensationProcess()
}
