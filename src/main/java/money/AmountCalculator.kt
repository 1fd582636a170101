package money

/**
 * The amount helpers some order screens call by this name; the rules are MoneyFormatter's.
 */
object AmountCalculator {

    @JvmStatic
    fun getMoneyText(cents: Number): String = MoneyFormatter.getMoneyText(cents)

    @JvmStatic
    fun multiply(amount: String): Int = MoneyFormatter.multiply(amount)
}
