package money

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Amounts are cents and weights grams; the screens show and take whole units. */
class MoneyFormatterTest {

    @Test
    fun centsAreShownAsUnits() {
        assertEquals("12.50", MoneyFormatter.getMoneyText(1250))
        assertEquals("0.05", MoneyFormatter.getMoneyText(5L))
        assertEquals("0.00", MoneyFormatter.getMoneyText(0))
        assertEquals("12.5", MoneyFormatter.getCodText(1250L))
        assertEquals("12", MoneyFormatter.getCodTextInt(1299))
        assertEquals("12.5", MoneyFormatter.getFeeText("1250"))
        assertEquals(500000L, MoneyFormatter.getNumNormal(50000000L))
    }

    @Test
    fun typedUnitsBecomeCentsWithoutFloatingError() {
        assertEquals(1250, MoneyFormatter.multiply("12.5"))
        assertEquals(29, MoneyFormatter.multiply("0.29"))
        assertEquals(0, MoneyFormatter.multiply("0.004"))
        assertTrue(MoneyFormatter.codComPare("10.01", "10"))
        assertFalse(MoneyFormatter.codComPare("10.00", "10"))
    }

    @Test
    fun gramsAreShownAsKilograms() {
        assertEquals("2.50", MoneyFormatter.getWeightText(2500))
        assertEquals("1.234", MoneyFormatter.getWeightTextLong(1234))
    }
}
