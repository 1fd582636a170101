package com.velmebex.express.placeorder

import java.math.BigDecimal
import java.math.RoundingMode

/** Amount text as the user types it (ringgit, up to two decimals) and the cents the server keeps. */
object NumberUtils {
    /** True when the text reads as a number, e.g. "12.5". */
    fun isNumber(text: String): Boolean = text.toDoubleOrNull() != null

    /** Ringgit text to cents: "12.34" gives 1234. */
    fun multiplyCod(text: String): Long =
        BigDecimal(text.trim()).multiply(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toLong()

    /** Cents text to whole ringgit: "700000" gives 7000. */
    fun divideCod(text: String): Long =
        BigDecimal(text.trim()).divide(BigDecimal(100), 0, RoundingMode.DOWN).toLong()
}

fun isNumber(text: String): Boolean = NumberUtils.isNumber(text)

fun multiplyCod(text: String): Long = NumberUtils.multiplyCod(text)
