package money

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Amounts travel in cents (100 per currency unit) and weights in grams; the screens show and
 * take whole units. Times from the server are epoch seconds.
 */
object MoneyFormatter {

    private val HUNDRED = BigDecimal(100)
    private val THOUSAND = BigDecimal(1000)

    private fun units(cents: Number): BigDecimal = BigDecimal(cents.toString()).divide(HUNDRED)

    /** Cents shown with two decimals, e.g. 1250 -> "12.50", 0 -> "0.00". */
    @JvmStatic
    fun getMoneyText(cents: Number): String =
        units(cents).setScale(2, RoundingMode.HALF_UP).toPlainString()

    /** Cents as the text of an amount field, without trailing zeros, e.g. 1250 -> "12.5". */
    @JvmStatic
    fun getCodText(cents: Number): String = plain(units(cents))

    /** Cents as whole units, the fraction dropped, e.g. 1299 -> "12". */
    @JvmStatic
    fun getCodTextInt(cents: Number): String =
        units(cents).setScale(0, RoundingMode.DOWN).toPlainString()

    /** Cents given as text, as the text of an amount field, e.g. "1250" -> "12.5". */
    @JvmStatic
    fun getFeeText(cents: String): String = plain(BigDecimal(cents.trim()).divide(HUNDRED))

    /** Typed units to cents, e.g. "12.5" -> 1250, "0.29" -> 29; a fraction of a cent is dropped. */
    @JvmStatic
    fun multiply(amount: String): Int =
        BigDecimal(amount.trim()).multiply(HUNDRED).setScale(0, RoundingMode.DOWN).toInt()

    /** Cents to whole units, e.g. 50000000 -> 500000. */
    @JvmStatic
    fun getNumNormal(cents: Number): Long = cents.toLong() / 100

    /** Whether the typed amount is above the limit, both in units. */
    @JvmStatic
    fun codComPare(amount: String, max: String): Boolean =
        BigDecimal(amount.trim()) > BigDecimal(max.trim())

    /** Grams shown as kilograms with two decimals, e.g. 2500 -> "2.50". */
    @JvmStatic
    fun getWeightText(grams: Number): String =
        BigDecimal(grams.toString()).divide(THOUSAND).setScale(2, RoundingMode.HALF_UP).toPlainString()

    /** Grams as kilograms at full precision, for number fields, e.g. 2500 -> "2.5", 1234 -> "1.234". */
    @JvmStatic
    fun getWeightTextLong(grams: Number): String = plain(BigDecimal(grams.toString()).divide(THOUSAND))

    /** Epoch seconds to the day, e.g. "15/12/2026"; the list headers group by this text. */
    @JvmStatic
    fun getParcelTime(seconds: Number): String = format("dd/MM/yyyy", seconds.toLong() * 1000)

    /** Epoch seconds to day and minute, e.g. "15/12/2026 09:30". */
    @JvmStatic
    fun getStandardDate(seconds: Number): String = format("dd/MM/yyyy HH:mm", seconds.toLong() * 1000)

    /** Epoch seconds to the date, e.g. "2026-12-15". */
    @JvmStatic
    fun getYYMMDDTime(seconds: Number): String = format("yyyy-MM-dd", seconds.toLong() * 1000)

    /** Epoch milliseconds to date and second, e.g. "2026-12-15 09:30:05". */
    @JvmStatic
    fun stampToDate(millis: Long): String = format("yyyy-MM-dd HH:mm:ss", millis)

    private fun plain(value: BigDecimal): String =
        if (value.signum() == 0) "0" else value.stripTrailingZeros().toPlainString()

    private fun format(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(Date(millis))
}
