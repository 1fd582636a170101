package com.velmebex.express.main.api

/**
 * Which features and links the screens show. [flag] picks the market variant (1 to 4) the
 * screens branch on; the home screen stores the server's switches and unpaid-bill state here.
 * The stored values are shared by every instance, since each screen is given its own switch.
 */
@Suppress("INAPPLICABLE_JVM_NAME")
interface ViewVisibilitySwitch {

    /** Whether the switched features (delivery shortcuts of a signed-in user ...) are on. */
    val switchStatus: Boolean

    fun haveKa(): Boolean

    /** Whether the COD entry is offered. */
    fun haveCod(): Boolean

    /** The customer-service page this build links to. */
    val fCOMM: String

    var flag: Int

    @JvmName("flagValue")
    fun getFlag(): Int = flag

    /** The customer-service page the server named; [fCOMM] until it names one. */
    var FCOMM: String?
        @JvmName("getServerFCOMM") get() = Stored.fcomm ?: fCOMM
        @JvmName("setServerFCOMM") set(value) { Stored.fcomm = value }

    @JvmName("fcommPage")
    fun getFCOMM(): String = FCOMM ?: fCOMM

    /** The unpaid COD bill total (flag 3). */
    var totalAmount: Long?
        get() = Stored.totalAmount
        set(value) { Stored.totalAmount = value }

    /** The part of the unpaid bill that is not overdue yet (flag 3). */
    var yesAmount: Long?
        get() = Stored.yesAmount
        set(value) { Stored.yesAmount = value }

    /** Whether the user must pay an extra unpaid bill before applying for COD again. */
    var againCod: Boolean
        get() = Stored.againCod
        set(value) { Stored.againCod = value }
}

/** The values the screens store on any switch. */
private object Stored {
    var fcomm: String? = null
    var totalAmount: Long? = null
    var yesAmount: Long? = null
    var againCod: Boolean = false
}
