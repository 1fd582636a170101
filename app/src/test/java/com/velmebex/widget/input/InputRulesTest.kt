package com.velmebex.widget.input

import android.text.InputFilter
import android.widget.EditText
import com.velmebex.widget.numberinput.DecimalInputFilter
import com.velmebex.widget.numberinput.NumberInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The number rules of the order forms, typed into real fields one key at a time. */
@RunWith(RobolectricTestRunner::class)
class InputRulesTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun EditText.type(keys: String) = keys.forEach { text.insert(selectionEnd, it.toString()) }

    @Test
    fun digitLimitKeepsIntegerAndDecimalDigits() {
        // The weight field of the price estimate: 2 digits before the point, 2 after.
        val field = EditText(context)
        field.addTextChangedListener(DigitLimitWatcher(field, 2, 2))
        field.type("123.4567")
        assertEquals("12.45", field.text.toString())
    }

    @Test
    fun decimalWatcherRejectsAValueAboveTheMaximum() {
        val field = EditText(context)
        var changes = 0
        field.addTextChangedListener(DecimalTextWatcher(field, 5, 2, "too much", 50000.0) { changes++ })
        field.type("50001")
        assertEquals("5000", field.text.toString())
        assertEquals("too much", ShadowToast.getTextOfLatestToast())
        assertEquals(4, changes)
    }

    @Test
    fun maxValueWatcherReplacesAValueAboveTheMaximumByIt() {
        val field = EditText(context)
        var lastSeen = ""
        field.addTextChangedListener(MaxValueTextWatcher(field, 3, 2, "too much", 500L) { lastSeen = field.text.toString() })
        field.type("501")
        assertEquals("500", field.text.toString())
        assertEquals("500", lastSeen)
    }

    @Test
    fun decimalFilterAllowsOnePointAndTwoDecimals() {
        val field = EditText(context)
        field.filters = arrayOf<InputFilter>(DecimalInputFilter(2))
        field.type("1.2.345")
        assertEquals("1.23", field.text.toString())
    }

    @Test
    fun numberInputStaysWithinMinimumAndMaximum() {
        val picker = NumberInputView(context)
        picker.setMinNUmber(1.0)
        picker.setMaxNUmber(30.0)
        picker.inputNumber = 45.5
        assertEquals(30.0, picker.inputNumber, 0.0)
        picker.inputNumber = 0.5
        assertEquals(1.0, picker.inputNumber, 0.0)
    }
}
